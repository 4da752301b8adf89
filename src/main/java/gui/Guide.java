/*
 * Base window for tutorial hints, with static helpers that keep two counters per hint text in
 * persisted game state: how often it was shown and how often it was dismissed. Each text maps to a
 * key through Tutorial_ID, and isAvailable checks both counters against fixed limits. Subclasses
 * supply the views and listeners. Hiding a guide counts a dismissal for the text stored with
 * setPreviousText and then clears that text.
 */
package gui;

import common.F;

import engine.SSActivity;

import managers.WindowManager;

public abstract class Guide extends Window
{
	public static Guide instance;
	private static int BLOCK_MINIMUM_DISMISS = 2;
	private static int MAXIMUM_SHOW = 4;
	
	private String previousText;
	
	public Guide()
	{
		super(SSActivity.getLayoutResourceID("guide"), Window.AnimationStart.FADE_IN, Window.AnimationEnd.FADE_OUT, false);
	}
	
	public static boolean isOpen()
	{
		return instance != null && WindowManager.isVisible(Guide.class.getName());
	}
	
	/*
	 * TUTORIAL_ is the prefix of the key in the map,
	 * followed by the text without whitespace and quotes, in lower case.
	 */
	public static String Tutorial_ID(String initialName)
	{
		// Example: "Tap the 'Shop' button" becomes TUTORIAL_taptheshopbutton, so texts that differ
		// only in spacing, quotes or case share one counter.
		String noSpaces = initialName.replaceAll("[\\s\\n\\r\\f]+", "");
		String noSpaces2 = noSpaces.replace("'", "");
		String noSpaces3 = noSpaces2.replace("\"", "");

		return "TUTORIAL_" + noSpaces3.toLowerCase();
	}
	
	public static void textShown(String initialName)
	{
		if(initialName == null || initialName.trim().equals("")) return;
		
		String name = Tutorial_ID(initialName);
		// F.toInt gets 0 as its default, so a hint with no stored count is saved as 1 after its
		// first show.
		int count = F.toInt(SSActivity.dcm.getGameStateProperty(name + "_totalShown"), 0);
		SSActivity.dcm.setGameStateProperty(name + "_totalShown", count + 1); // Shown + 1
	}
	
	public static void dismiss(String initialName)
	{
		if(initialName == null || initialName.trim().equals("")) return;
		
		String name = Tutorial_ID(initialName);
		int count = F.toInt(SSActivity.dcm.getGameStateProperty(name + "_totalDismissed"), 0);
		SSActivity.dcm.setGameStateProperty(name + "_totalDismissed", count + 1); // Dismiss + 1
	}
	
	public static boolean isAvailable(String initialName)
	{
		if(initialName == null || initialName.trim().equals("")) return false;
		
		String name = Tutorial_ID(initialName);
		
		int total = F.toInt(SSActivity.dcm.getGameStateProperty(name + "_totalShown"), 0);
		int dismissed = F.toInt(SSActivity.dcm.getGameStateProperty(name + "_totalDismissed"), 0);
		
		// Example: a hint shown 3 times and dismissed once is still available, but a fourth show
		// or a second dismissal blocks it from then on.
		return dismissed < BLOCK_MINIMUM_DISMISS && total < MAXIMUM_SHOW;
	}
	
	public static int amountDismissed(String initialName)
	{
		String name = Tutorial_ID(initialName);
		return F.toInt(SSActivity.dcm.getGameStateProperty(name + "_totalDismissed"), 0);
	}
	
	public static void close()
	{
		if(instance != null)
		{
			instance.hide();
		}
	}
	
	@Override
	public abstract void getElements();
	
	@Override
	public abstract void addListeners();
	
	public void setPreviousText(String text)
	{
		previousText = text;
	}
	
	public String getPreviousText()
	{
		return previousText;
	}
	
	/**
	 * dismiss must run first, because it reads previousText to count the dismissal before the text
	 * is cleared.
	 */
	public void hide()
	{
		dismiss();
		instance = null;
		previousText = null;
	}
	
	public void dismiss()
	{
		dismiss(previousText);// Add + 1
		super.hide();
		previousText = null;
	}
}
