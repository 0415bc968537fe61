/*
 * Picks the page for the selected birthday from the database: 0 while page1 is not done, 1 while
 * page2 is not, and -1 once both are.
 */
package app.backup;

import app.database.PageDao;

import com.selvaria.app.App;

public class PageSelector {
    public int getPageSelection(){
        PageDao pageDao = new PageDao(App.getAppContext());
        String selectedId = PrefStore.readPref("selected_bcd_id", App.getAppContext());
        Boolean isPage2Done = pageDao.isPageDone(selectedId, "page2");
        Boolean isPage1Done = pageDao.isPageDone(selectedId, "page1");

        int frag = -1;

        if(!isPage1Done){
            frag = 0;
        }
        else if(!isPage2Done){
            frag = 1;
        }

        return frag;
    }
}
