/*
 * Shows the bookshelf layout and sets up its header bar: the title is built from the "title" and
 * "kbaseName" intent extras, the home button is hidden and the back action finishes the activity.
 */
package com.zensara.ercet;

import android.os.Bundle;

import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.HeaderBar;

public class BookshelfActivity extends ErActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restartMeIfInvalid() == false) {
            setContentView(R.layout.bookshelf);
            initHeader();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initHeader() {
        HeaderBar headerBar = (HeaderBar) findViewById(R.id.header);
        if(headerBar != null){
            Bundle extralBundle;

            if(this.getIntent() != null){
                extralBundle  = this.getIntent().getExtras();
                if(extralBundle != null){
                    // With both extras the header reads kbaseName, then " - ", then the title,
                    // e.g. "Poems - Shelf"; with neither extra the header title is left unchanged.
                    String title = null;
                    if(extralBundle.containsKey("title")){
                        title =  extralBundle.getString("title");
                    }

                    if(extralBundle.containsKey("kbaseName")){
                        title = extralBundle.getString("kbaseName") + " - " + title;
                    }

                    if (title != null) {
                        headerBar.setTitle(title);
                    }
                }
            }

            headerBar.setActivity(this);
            headerBar.hideHomeBtn();
            // canGoBack always returns true, so back always closes this screen.
            headerBar.setOnBackListener(new HeaderBar.backListener() {

                @Override
                public void goBack() {
                    finish();
                }

                @Override
                public boolean canGoBack() {
                    return true;
                }
            });
        }
    }
}
