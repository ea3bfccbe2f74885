/*
 * Integer codes 0 to 12 for menu entries, each held in its own public constant so other code can
 * compare against them.
 */
package telvetro.helper;

public class Constant {
    /**
     * The codes run from 0 to 12 in order, with no gaps or repeats.
     */
    public final static int MENU_ADD = 0;
    public final static int MENU_SETUP = 1;
    public final static int MENU_MODE = 2;
    public final static int MENU_CALIBRATE = 3;
    public final static int MENU_SAVE = 4;
    public final static int MENU_MORE_APPS = 5;
    public final static int MENU_HELP = 6;
    public final static int MENU_SHORT_CUT = 7;
    public final static int MENU_LOAD = 8;
    public final static int MENU_PATH_RECORD = 9;
    public final static int MENU_MY_LOCATION = 10;
    public final static int MENU_PATH_ERASE = 11;
    public final static int MENU_MAP_LAYER = 12;
}
