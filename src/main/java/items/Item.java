/*
 * Holds what every inventory item shares: an id replaced on save, a type key and a parameter map.
 * Subclasses read fields through getParameter, which returns an empty string when absent, and
 * persist or remove themselves through SSActivity.dcm. The static get factory turns a stored key
 * back into the matching subclass, and equality compares keys and a sorted parameter string, so
 * parameter order does not matter.
 */
package items;

import common.F;

import engine.SSActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Base class for in game items. An item has a key (its type) and a set of
 * parameters, parsed from a string of the form "KEY1=value1&KEY2=value2".
 */
public abstract class Item {
	private Integer id;
	private String key;
	private HashMap<String, String> parameters;

	protected Item(Integer id, String key, String parameters) {
		this.id = id;
		this.key = key;
		this.parameters = new HashMap<String, String>();
		// A null parameter string leaves an empty map rather than null, so later lookups need no
		// null check.
		if (parameters == null) {
			return;
		} else {
			String[] parameter = parameters.split("&");
			for (int i = 0; i < parameter.length; i += 1) {
				// Pairs without "=" or with nothing after it are skipped, so "A=1&B&C=" keeps only
				// A; split cuts at every "=", so "A=1=2" stores just "1", and a repeated name
				// keeps its last value.
				String[] part = parameter[i].split("=");
				if (part.length > 1) {
					this.parameters.put(part[0], part[1]);
				}
			}
		}
	}

	/**
	 * Asks dcm to remove this item; the object keeps its id and parameters.
	 */
	protected void delete() {
		SSActivity.dcm.removeItem(this);
	}

	/**
	 * Equal when the sorted parameter strings match ignoring case and either both keys are null or
	 * both match ignoring case; the middle two conditions reject exactly one null key. Taking an
	 * Item rather than Object, this overloads Object.equals and is chosen only when the argument's
	 * static type is Item.
	 */
	public boolean equals(Item item) {
		if (this.getParametersAsString().equalsIgnoreCase(item.getParametersAsString()) //
				&& (this.key != null || item.key == null)//
				&& (this.key == null || item.key != null)//
				&& (this.key == null || item.key == null || this.key.equalsIgnoreCase(item.key))//
		) {
			return true;
		}
		return false;
	}

	/**
	 * Delegates to the instance method, so a null a or b throws NullPointerException.
	 */
	public static boolean equals(Item a, Item b) {
		return a.equals(b);
	}

	public Integer getId() {
		return id;
	}

	public String getKey() {
		return this.key;
	}

	protected String getParameter(String parameter) {
		if (this.parameters != null && this.parameters.get(parameter) != null) {
			return this.parameters.get(parameter);
		}
		return "";
	}

	public HashMap<String, String> getParameters() {
		return this.parameters;
	}

	/**
	 * Sorting removes HashMap ordering: parameters B=2 and A=1 give "A=1&B=2" once joined with
	 * "&", the string equals compares.
	 */
	public String getParametersAsString() {
		if (this.parameters == null || this.parameters.isEmpty()) {
			return "";
		}
		ArrayList<String> parameters = new ArrayList<String>();
		for (String key : this.parameters.keySet()) {
			parameters.add(key + "=" + this.getParameter(key));
		}
		Collections.sort(parameters);
		return F.toString(parameters, "&");
	}

	/**
	 * The id returned by dcm.saveItem replaces the current one, so items created with id 0 by the
	 * subclasses' get methods pick up their stored id here.
	 */
	protected void save() {
		this.id = SSActivity.dcm.saveItem(this);
	}

	public void storeInInventory() {
		this.save();
	}

	/**
	 * Matches, ignoring case, each subclass's simple class name, the same key its constructor
	 * passes to super; an unknown key is logged and yields null, so callers must check the result.
	 */
	public static Item get(Integer id, String key, String parameters) {
		Item item = null;
		if (key.equalsIgnoreCase(Blueprint.class.getSimpleName())) {
			item = new Blueprint(id, parameters);
		} else if (key.equalsIgnoreCase(Currency.class.getSimpleName())) {
			item = new Currency(id, parameters);
		} else if (key.equalsIgnoreCase(Airplane.class.getSimpleName())) {
			item = new Airplane(id, parameters);
		} else if (key.equalsIgnoreCase(TimeWarp.class.getSimpleName())) {
			item = new TimeWarp(id, parameters);
		} else {
			F.debug("UNKNOWN ITEM: " + key);
		}
		return item;
	}
}
