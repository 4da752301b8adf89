/*
 * Presents the player's stored buildings as a grid window backed by the warehouse data collection,
 * letting the player drag one back onto the map or buy more storage slots. One static instance is
 * created lazily by checkInstance and discarded by hide, so each open rebuilds the grid from
 * current records. update turns records into WarehouseItem entries, pads empty slots up to the
 * stored size and appends two priced unlock slots, which ImageAdapter renders by comparing each
 * position to that size. Buying a slot goes through a confirmation dialog into enlarge, which
 * charges the chosen currency and raises the stored size by one.
 */
package gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarix.cigbasis.R;

import common.F;

import data.DataCollection;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import java.util.ArrayList;
import java.util.HashMap;

import managers.DataManager;
import managers.ObjectManager;
import managers.ResourceManager;
import managers.RewardManager;
import managers.WindowManager;

import objects.GridObject;
import objects.StaticUnit;

public class WareHouse extends Window {
    
    /**
     * Slot count when the game state holds no usable warehouseSize, and the offset that maps the
     * current size onto a row of upgrades.
     */
    public static final int INITIAL_SIZE = 2;
    public static final int MAX_SIZE = 16;
    /**
     * Each row is the cash price then the gold price of the next slot, indexed by size minus
     * INITIAL_SIZE; size 2 reads row 0, so one more slot costs 40000 cash or 2 gold. The 14 rows
     * cover sizes 2 through 15.
     */
    private static final int[][] upgrades = {{40000, 2}, {75000, 3}, {120000, 4}, {175000, 5},
        {240000, 6}, {325000, 8}, {450000, 10}, {550000, 12}, {675000, 14}, {875000, 16},
        {1200000, 20}, {1600000, 25}, {2200000, 30}, {5000000, 35}};
    /**
     * Created by checkInstance and reset to null by hide, so opening after a hide inflates a new
     * window.
     */
    private static WareHouse instance = null;
    private ImageView close;
    private GridView grid;
    /**
     * Time of the last accepted confirm press, used to drop repeat presses within 500 ms.
     */
    private long lastAction = 0;

    private WareHouse() {
        super(R.layout.warehouse, false);
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new WareHouse();
            instance.inflate();
        }
    }

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

    /**
     * Counts warehouse records whose key matches ignoring case; returns 0 when the warehouse
     * collection is null.
     */
    public static int countFacilities(String key) {
        int count = 0;
        if (((DataManager) GameActivity.dcm).warehouse != null) {
            ArrayList<DataCollection.Record> items = ((DataManager) GameActivity.dcm).warehouse.getAllRecords();
            for (DataCollection.Record item : items) {
                if (item.getValue("key").equalsIgnoreCase(key)) {
                    count++;
                }
            }
            items.clear();
        }
        return count;
    }

    /**
     * Charges only the non-zero amount, notifies the reward manager, then stores getSize() plus
     * one, so each call adds exactly one slot. The dialog in update calls it only after checking
     * the player's balance.
     */
    public static void enlarge(int amountCashCost, int amountGoldCost) {
        if (amountCashCost > 0) {
            GameState.substractCash(amountCashCost);
        }
        if (amountGoldCost > 0) {
            GameState.substractGold(amountGoldCost);
        }
        RewardManager.storageUpgraded();
        GameActivity.dcm.setGameStateProperty("warehouseSize", getSize() + 1);
        ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.warehouse_enlarged));
    }

    public static int getSize() {
        return F.toInt(GameActivity.dcm.getGameStateProperty("warehouseSize"), INITIAL_SIZE);
    }

    /**
     * Full once records reach or exceed the slot count; size 4 with 4 records leaves 0 spaces and
     * returns true.
     */
    public static boolean isFull() {
        long totalItems = ((DataManager) GameActivity.dcm).warehouse.size();
        long availableSpaces = getSize() - totalItems;
        return availableSpaces <= 0;
    }

    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(WareHouse.class.getName());
    }

    public static void open() {
        if (!isOpen()) {
            checkInstance();
            instance.update();
            instance.show();
        }
    }

    private void update() {
        checkInstance();
        final ArrayList<WarehouseItem> items = new ArrayList<WarehouseItem>();
        ArrayList<DataCollection.Record> data = ((DataManager) GameActivity.dcm).warehouse.getAllRecords();
        for (DataCollection.Record item : data) {
            items.add(new WarehouseItem(F.toInt(item.getValue("id"), 0), item.getValue("key"),
                F.toInt(item.getValue("currentLevel"), 0)));
        }
        data.clear();
        final int size = getSize();
        // Null padding makes unfilled positions below size render as empty slots; if records
        // already exceed size, nothing is added.
        for (int i = items.size(); i < size; i++) {
            items.add(null);
        }
        // These two null entries become the unlock slots, position size for cash and size+1 for
        // gold; at MAX_SIZE they are left out, so upgrades is never indexed there.
        if (size < WareHouse.MAX_SIZE) {
            items.add(null);
            items.add(null);
        }
        grid.setAdapter(new ImageAdapter(Game.instance, items));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
                if (hasFocus()) {
                    WarehouseItem item = items.get(pos);
                    if (item != null) {
                        HashMap<String, String> args = new HashMap<String, String>();
                        args.put("key", item.getKey());
                        // Builds a new object in dragging state from the stored key; if none comes
                        // back, the click does nothing.
                        GridObject obj = (GridObject) ObjectManager.getObject(StaticUnit.STATE_DRAGGING, args);
                        if (obj != null) {
                            obj.setWarehouseId(item.getId());
                            obj.setCurrentUpgradeLevel(item.getUpgradeLevel());

                            GameState.addUnit(obj);
                            obj.centerOnViewport();
                            obj.findSuitableBuildSpot();
                            // Closes the warehouse and switches the HUD to confirm icons so the
                            // player can drop the dragged building.
                            close();

                            GameActivity.hud.hideActionIcons();
                            GameActivity.hud.showConfirmIcons(true);
                            GameActivity.hud.showHelpDescription(GameActivity.instance.getResources().getString(R.string.help_building_drag_to_empty_space));
                        }
                    } // Purchase extra space
                    else if (pos >= size) {
                        // Position size is the cash slot, the one after it the gold slot; at size
                        // 5 the row is 3, so they cost 175000 cash and 5 gold.
                        final int amountCash = pos == size ? upgrades[size - INITIAL_SIZE][0] : 0;
                        final int amountGold = pos != size ? upgrades[size - INITIAL_SIZE][1] : 0;
                        String cost = amountCash > 0 ? ("$ " + F.numberFormat(amountCash, false)) : F.numberFormat(amountGold, false) + " " + GameActivity.instance.getResources().getString(R.string.gold);

                        Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.warehouse_buy_extra_space, cost));
                        Dialog.setOkListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (System.currentTimeMillis() - lastAction >= 500) {
                                    lastAction = System.currentTimeMillis();
                                    // A shortfall opens the bank window with the missing amount
                                    // instead of charging; needing 40000 while holding 30000
                                    // passes 10000.
                                    if (amountCash > GameState.getAmountCash()) {
                                        GoToBank.open(amountCash - GameState.getAmountCash(), 0L);
                                    } else if (amountGold > GameState.getAmountGold()) {
                                        GoToBank.open(0L, amountGold - GameState.getAmountGold());
                                    } else {
                                        WareHouse.enlarge(amountCash, amountGold);
                                    }
                                    // Dialog and warehouse close on every accepted press, whether
                                    // or not the purchase went through.
                                    Dialog.close();
                                    hide();
                                }
                            }
                        });
                        Dialog.open();
                    }
                }
            }
        });
    }

    public void addListeners() {
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hasFocus()) {
                    hide();
                }
            }
        });
    }

    /**
     * update and addListeners rely on these two fields being set from the inflated view.
     */
    public void getElements() {
        View v = getView();
        grid = (GridView) v.findViewById(R.id.warehouse_grid);
        close = (ImageView) v.findViewById(R.id.warehouse_close);
    }

    public void hide() {
        super.hide();
        instance = null;
    }

    /**
     * Renders each entry by its position against the slot count captured at construction: below it
     * a stored building or an empty slot, at or above it a locked slot with its price.
     */
    public class ImageAdapter extends BaseAdapter {

        private ArrayList<WarehouseItem> items = null;
        private int size;

        public ImageAdapter(Context c, ArrayList<WarehouseItem> items) {
            this.items = items;
            size = getSize();
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            // Returns the position rather than the WarehouseItem; the click handler reads the
            // shared items list directly.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View res = convertView;
            // Recycled cells keep old state, so every view below is reset for each position.
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) Game.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                res = li.inflate(R.layout.building, null);
            }

            View background = res.findViewById(R.id.building_background);
            TextView title = (TextView) res.findViewById(R.id.building_title);
            TextView currencyValue = (TextView) res.findViewById(R.id.building_currency_value);
            ImageView currencyImage = (ImageView) res.findViewById(R.id.building_currency_image);
            ImageView building = (ImageView) res.findViewById(R.id.building_preview);
            ImageView lock = (ImageView) res.findViewById(R.id.building_lock);
            ImageView sale = (ImageView) res.findViewById(R.id.building_sale);
            sale.setImageResource(R.drawable.transparent);
            title.setTypeface(ResourceManager.getBoldFont());
            currencyValue.setTypeface(ResourceManager.getFont());
            background.setBackgroundResource(R.drawable.buildingoption_back);

            WarehouseItem item = items.get(position);
            if (position < size) {
                lock.setImageBitmap(null);
                currencyImage.setVisibility(View.GONE);
                currencyValue.setText("");
                if (item != null) {
                    title.setText(ObjectDefinition.getProperty(item.getKey(), "name"));
                    // With a live window instance the bitmap goes through its setDirtyBitmap;
                    // otherwise it is set on the view directly.
                    if (WareHouse.instance != null) {
                        WareHouse.instance.setDirtyBitmap(building, ObjectManager.getPreviewBitmap(item.getKey()));
                    } else {
                        building.setImageBitmap(ObjectManager.getPreviewBitmap(item.getKey()));
                    }
                    currencyValue.setText(R.string.warehouse_place_object);
                } else {
                    title.setText("");
                    building.setImageBitmap(null);
                    lock.setImageResource(R.drawable.warehouse_empty_space);
                    currencyValue.setText(R.string.warehouse_empty);
                }

            } else {
                currencyImage.setVisibility(View.VISIBLE);
                title.setText(R.string.warehouse_unlock);
                lock.setImageResource(R.drawable.lock);
                building.setImageBitmap(null);
                // Only reached while size is below MAX_SIZE, since unlock entries exist only then,
                // keeping the row index between 0 and 13.
                int[] upgrade = upgrades[size - INITIAL_SIZE];

                // First available space costs money
                if (position == size) {
                    currencyImage.setImageResource(R.drawable.cash);
                    currencyValue.setText(F.numberFormat(upgrade[0], false));
                } else {
                    currencyImage.setImageResource(R.drawable.gold);
                    currencyValue.setText(F.numberFormat(upgrade[1], false));
                }
            }

            return res;
        }
    }

    public class WarehouseItem {

        private int id;
        private String key;
        private int upgradeLevel;

        public WarehouseItem(int id, String key, int upgradeLevel) {
            this.id = id;
            this.key = key;
            this.upgradeLevel = upgradeLevel;
        }

        public int getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public int getUpgradeLevel() {
            return upgradeLevel;
        }
    }
}
