/*
 * Tracks open windows by class name, one per class, along with a stack of focused class names
 * whose last entry holds focus. Every method is synchronized on the class, so registry and focus
 * changes from different threads do not interleave.
 */
package managers;

import gui.Window;

import java.util.ArrayList;

public class WindowManager {
  private static ArrayList<Window> windows = new ArrayList<Window>();
  private static ArrayList<String> focus = new ArrayList<String>();

  /**
   * A window whose class name is already registered, compared ignoring case, is dropped without
   * notice.
   */
  public static synchronized void add(Window window) {
    if(!contains(window.getClass().getName()))
      if(!windows.add(window))
        windows.add(window);
  }
  
  public static synchronized void clear() {
    windows.clear();
    focus.clear();
  }
  
  public static synchronized void closeAll() {
    closeAll(null);
  }
  
  public static synchronized void closeAll(String excludeClassName) {
    // Hides windows from a copy of the list, so the registry can change during hide without
    // breaking the loop.
    ArrayList<Window> w = (ArrayList<Window>) windows.clone();
    for (Window window : w) {
      if(excludeClassName == null || !window.getClass().getName().equalsIgnoreCase(excludeClassName)) {        
        if(window.isVisible()) {
          window.hide();
        }
      }
    }
    w.clear();
  }
  
  public static synchronized boolean contains(String name) {
    for (Window window : windows) {
      if(window.getClass().getName().equalsIgnoreCase(name))
        return true;
    }
    return false;
  }
  
  /**
   * Only the top of the focus stack counts; a name lower down returns false.
   */
  public static synchronized boolean hasFocus(String name) {
    if(focus.size() < 1)
      return false;
    
    String name2 = focus.get(focus.size() - 1);
    
    if(name2.equalsIgnoreCase(name))
      return true;
    
    return false;
  }
  
  public static synchronized boolean hasWindows() {
    return windows.size() > 0;
  }
  
  private static synchronized void hide(String name) {
    ArrayList<Window> w = (ArrayList<Window>) windows.clone();
    for (Window window : w) {
      if(window.getClass().getName().equalsIgnoreCase(name)) {        
        if(window.isVisible()) {
          window.hide();
        }
      }
    }
    w.clear();
  }
  
  public static synchronized void hideFocusedWindow() {
    if(focus.size()>=1)
      WindowManager.hide(focus.get(focus.size()-1));
  }
  
  /**
   * Counts only windows that are both visible and focusable; an exception during the scan is
   * swallowed and gives false.
   */
  public static synchronized boolean isAnyWindowVisible() {
    try {
      for(Window window : windows) {
        if(window == null)
          continue;
        else if(window.isVisible() && window.isFocusable())
          return true; 
      }
    } catch(Exception ex) {}
    
    return false;
  }
  
  public static synchronized boolean isVisible(String name) {
    for (Window window : windows) {
      if(window.getClass().getName().equalsIgnoreCase(name) && window.isVisible())
        return true;
    }
    return false;
  }
  
  public static synchronized void remove(Window window) {
    windows.remove(window);
  }
  
  /**
   * Gaining focus pushes the class name and losing it removes the first match, so a window that
   * gained focus twice must lose it twice to leave the stack.
   */
  public static synchronized void setFocus(Window window, boolean isFocus) {
    if(isFocus) {
      focus.add(window.getClass().getName());
    }
    else {
      focus.remove(window.getClass().getName());
    }
  }
}
