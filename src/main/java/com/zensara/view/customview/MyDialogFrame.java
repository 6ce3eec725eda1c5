/*
 * A dialog with the "dialog" style whose layout supplies a title, a body container and a close
 * button that dismisses it.
 */
package com.zensara.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.ercet.R;

public class MyDialogFrame extends Dialog{
    
    private TextView tvTitle;
    private LinearLayout contentLayout;

    public MyDialogFrame(Context context) {
        super(context,R.style.dialog);


    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_frame);
        
        tvTitle = (TextView) findViewById(R.id.textViewDialogTitle);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayoutDialogBody);
        
        Button button = (Button)findViewById(R.id.dialogClose);
        button.setOnClickListener(new View.OnClickListener(){      
                @Override
                public void onClick(View v) {
                        MyDialogFrame.this.dismiss();
                }
 
        });
    }
    
    /**
     * tvTitle and contentLayout are assigned only in onCreate, so setTitle and addContentView need
     * the dialog to have been created, for example by show(), before they are called.
     */
    @Override
    public void setTitle(CharSequence cs) {
        tvTitle.setText(cs);
    }
    
    public void addContentView(View view) {
        contentLayout.addView(view);
    }
    
    
}
