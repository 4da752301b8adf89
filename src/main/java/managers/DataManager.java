/*
 * Keeps two SQLite-backed collections, placed orders and warehouse items, alongside the base
 * manager's object storage, and seeds a starting port object. Order methods write raw SQL through
 * Database.instance and then call orders.reloadData(), so the in-memory orders collection reflects
 * each change before the method returns. Lookups and the collected-amount update read through that
 * collection. Warehouse methods use the DataCollection record API instead. init must run before
 * the other methods, since it creates both collections.
 */
package managers;

import android.content.Context;
import android.os.StrictMode;

import common.F;

import data.DataCollection;
import data.DataCollection.Record;
import data.Database;

import java.util.ArrayList;
import java.util.HashMap;

import objects.StaticUnit;

public class DataManager extends DataCollectionManager {

    /**
     * Stored units by row id, with their key and upgrade level as text; set in init, so it is null
     * before that.
     */
    public DataCollection warehouse;
    /**
     * Mirror of the placedOrders table; each order method reloads it after writing so that lookups
     * see the change.
     */
    public DataCollection orders;

    //==== orders

    public int addOrder(int houseId, String currencyType, int orderAmount, int rewardSize) {

        // The id comes from the cached collection before the insert, so it relies on that cache
        // being current, which every order write keeps by reloading.
        int newId = orders.getNewId();

        // Single quotes in the currency are doubled to stay inside the SQL literal, e.g. a'b is
        // written as 'a''b'; a null currency becomes the text null through String.valueOf. The
        // columns commercialId, collected and coolingDownEndStamp are left unset.
        String sql = "INSERT into placedOrders (id, houseId, currency, amount, rewardSize) values " +
                "(" + newId + ", " +
                houseId + ", " +
                "'" + String.valueOf(currencyType).replace("'", "''") + "', " +
                orderAmount + ", " +
                rewardSize + ")";

        Database.instance.exec(sql);
        orders.reloadData();
        return newId;
    }

    /**
     * Empties the row whose id equals houseId and stores the cooldown end as an F.getYYYYMMDDHHSS
     * stamp computed from orderCoolDown.
     */
    public void coolDownOrder(int houseId, int orderCoolDown) {
        String sql =
                "UPDATE placedOrders set " +
                        "currency = '', " +
                        "amount = 0, " +
                        "collected = 0, " +
                        "coolingDownEndStamp = " + F.getYYYYMMDDHHSS(orderCoolDown) + " " +
                        "where id = " + houseId;

        Database.instance.exec(sql);
        orders.reloadData();
    }

    /**
     * Same reset as coolDownOrder, but coolingDownEndStamp is set to 0 instead of a computed
     * stamp.
     */
    public void coolDownUpspeed(int houseId) {
        String sql =
                "UPDATE placedOrders set " +
                        "currency = '', " +
                        "amount = 0, " +
                        "collected = 0, " +
                        "coolingDownEndStamp = 0 " +
                        "where id = " + houseId;

        Database.instance.exec(sql);
        orders.reloadData();
    }


    public Record getOrderById(int id) {
        return orders.getRecordById(String.valueOf(id));
    }

    public ArrayList<Record> getOrders() {
        return orders.getAllRecords();
    }

    @Override
    public void init(Context context)
    {
        super.init(context);

        // code to enable disk read write
        StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
        // Disk access is allowed only while the tables below are set up on this thread; the saved
        // policy is restored afterwards.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(policy).permitDiskWrites().permitDiskReads().build());

        // IF NOT EXISTS keeps existing rows on later launches; both collections are keyed by the
        // id column.
        warehouse = DataCollection.fromSqLite("warehouse", "id",
                "CREATE TABLE IF NOT EXISTS warehouse\t\n" +
                "(\t\t\t\t\t\t\t\t\t\t\n" +
                "\t  id INTEGER PRIMARY KEY\t\t\t\n" +
                "\t, key TEXT\t\t\t\t\t\t\t\n" +
                "\t, currentLevel TEXT\t\t\t\t\t\n" +
                ")"
        );

        orders = DataCollection.fromSqLite("placedOrders", "id",
                "CREATE TABLE IF NOT EXISTS placedOrders\t\n" +
                        "(\t\t\t\t\t\t\t\t\t\t\n" +
                        "\t  id INTEGER PRIMARY KEY\t\t\t\n" +
                        "\t, houseId INTEGER\t\t\t\t\t\n" +
                        "\t, commercialId INTEGER\t\t\t\t\n" +
                        "\t, currency TEXT\t\t\t\t\t\t\n" +
                        "\t, amount INTEGER\t\t\t\t\t\n" +
                        "\t, collected INTEGER\t\t\t\t\t\n" +
                        "\t, coolingDownEndStamp INTEGER\t\t\n" +
                        "\t, rewardSize INTEGER\t\t\t\t\n" +
                        ")"
        );

        // restore the original policy
        StrictMode.setThreadPolicy(policy);

    }

    @Override
    public void initData()
    {
        //place the port
        {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("key", "port");
            map.put("state", "3");
            map.put("currentEmployees", "2");
            map.put("gridX", "10");
            map.put("gridY", "4");
            // The port is seeded under the next free id of the objects collection, which its row
            // holds too, so that the port loads with that id; all values are stored as strings.
            map.put("id", String.valueOf(objects.getNewId()));
            saveObject(map.get("id"), map);
        }

    }

    //==== warehouse

    public void putInWarehouse(StaticUnit object) {
        // Each call adds a new row with the next free id, so storing the same unit twice gives two
        // entries.
        Record record = new DataCollection.Record();
        record.setId("id", String.valueOf(warehouse.getNewId()));
        record.setValue("key", object.getKey());
        record.setValue("currentLevel", String.valueOf(object.getCurrentUpgradeLevel()));
        warehouse.update(record);
    }

    public void removeFromWarehouse(int id) {
        // Takes the warehouse row id made in putInWarehouse, not a unit key.
        warehouse.delete(String.valueOf(id));
    }

    public void removeOrder(int orderId) {
        // Removes the row outright, unlike the cooldown methods, which keep it with emptied
        // values.
        String sql =
                "DELETE from placedOrders where " +
                        "id = " + orderId;
        Database.instance.exec(sql);
        orders.reloadData();
    }

    public void setCommercial(int orderId, int commercialId) {
        // Only changes an existing row; if orderId matches none, the UPDATE changes nothing.
        String sql =
                "UPDATE placedOrders set " +
                        "commercialId = " + commercialId + " " +
                        "where id = " + orderId;
        Database.instance.exec(sql);
        orders.reloadData();
    }

    @Override
    public void truncateAllData()
    {
        // Base data is cleared first, then the warehouse; orders are not truncated in this method.
        super.truncateAllData();

        warehouse.truncateData();
    }

    public void updateOrder(int houseId, int orderId, String currencyType, int orderAmount, int rewardSize) {

        // Reuses an existing row for a new order and clears both collected and the cooldown stamp,
        // so that progress from the previous order does not carry over.
        String sql =
                "UPDATE placedOrders set " +
                        "houseId = " + houseId + ", " +
                        "currency = '" + String.valueOf(currencyType).replace("'", "''") + "', " +
                        "amount = " + orderAmount + ", " +
                        "rewardSize = " + rewardSize + ", " +
                        "collected = 0, " +
                        "coolingDownEndStamp = 0 " +
                        "where id = " + orderId;
        Database.instance.exec(sql);
        orders.reloadData();
    }

    public void updateOrder(int houseId, int collected) {
        // Looks the order up with houseId as its row id; if there is no such row, nothing is
        // written.
        Record order = orders.getRecordById(String.valueOf(houseId));
        if (order != null) {
            // Adds to the cached total rather than replacing it, e.g. a stored 3 plus collected 2
            // writes 5; a missing value counts as 0 through F.toInt's fallback.
            int alreadyCollected = F.toInt(order.getValue("collected"), 0);
            String sql =
                    "UPDATE placedOrders set " +
                            "collected = " + (alreadyCollected + collected) + " " +
                            "where id = " + houseId;
            Database.instance.exec(sql);
            orders.reloadData();
        }
    }
}
