/*
 * Shows a single notification window with a header, two text lines, an image and an OK button that
 * closes it. check() always returns false, so that path never opens it. open() shows it with only
 * the layout's own content, since the code shown sets no text or image on these fields.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import gui.component.Button;

import managers.WindowManager;

public class SpecialNotification extends Window {
    private static SpecialNotification instance;

    private TextView title;
    private TextView text1;
    private TextView text2;
    private ImageView image;
    private Button ok;

    private static boolean check = true;

    private SpecialNotification() {
        // The window slides in from the left and leaves to the right.
        super(R.layout.special_notification, AnimationStart.FROM_LEFT, AnimationEnd.TO_RIGHT, true);
    }

    public static boolean check() {
        return false;
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new SpecialNotification();
            instance.inflate();
        }
    }

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

    public static boolean isOpen() {
        return (instance != null && WindowManager.isVisible(SpecialNotification.class.getName()));
    }

    public static void open() {
        // Does nothing when the window is already visible; otherwise it builds the window if
        // needed and shows it.
        if (!SpecialNotification.isOpen()) {
            checkInstance();
            instance.show();
        }
    }

    @Override
    public void addListeners() {
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hasFocus()) {
                    hide();
                }
            }
        });
    }

    @Override
    public void getElements() {
        // Views are found by resource ID; only the OK button gets a listener.
        View view = getView();

        title = (TextView) view.findViewById(R.id.header);
        text1 = (TextView) view.findViewById(R.id.text1);
        text2 = (TextView) view.findViewById(R.id.text2);
        image = (ImageView) view.findViewById(R.id.image);
        ok = (Button) view.findViewById(R.id.button_ok);
    }

    @Override
    public void hide() {
        super.hide();
        // The static reference is cleared so the next open() builds a new window.
        instance = null;
    }
}
