/*
 * A LinearLayout that holds the state of one question: a Krecord, the mAtoq flag, two type codes,
 * the right and user answer indices and a QaView listener, all set and read through plain
 * accessors. needShowAnswer combines the record's memory level with the user's preference and,
 * when that preference is 0, with the target view scheme of the record's kbase. render applies the
 * theme to this view, and showAnswer only records the requested state in mCurShowAnswer.
 */
package com.zensara.ercet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zensara.database.kbase.Kbase;
import com.zensara.database.krecord.Krecord;
import com.zensara.model.kbase.KbaseModel;
import com.zensara.model.krecord.KrecordModel;
import com.zensara.model.user.UserModel;
import com.zensara.theme.Theme;
import com.zensara.view.question.QaView;

public class QapWidget extends LinearLayout {

    protected Context     mContext;

    protected Krecord	  mKr = null; //krecord

    protected int         mQtype;
    
    
    protected int         mDtype;
    protected boolean 	  mAtoq = false;        //Answer -> Question
    /**
     * Holds -1 until setRightAnswer assigns an index.
     */
    protected int         mAnswerIndex = -1;    //Right answer(question);
    /**
     * Holds -1 until setUserAnswer assigns an index.
     */
    protected int         mUserAnswerIndex = -1;//User answer (question)
    protected QaView.QaListener mQuestonListener;

    protected boolean    mCurShowAnswer = false;

    protected long  mLastClickTime = 0;
    /**
     * Construction function.
     * 
     * */
    
    public QapWidget(Context context) {
        super(context);
        mContext = context;
    }

    public QapWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void release() {
    }

    public void setKrecord(Krecord kr)  { mKr = kr;    }
    public Krecord getKrecord() { return mKr; }
    public void setAtoq(boolean atoq)   { mAtoq = atoq; }
    public boolean getAtoq()         { return mAtoq;   }
    public void setQtype(int qtype)     { mQtype = qtype; }
    public int getQtype()            { return mQtype; }
    public void setDtype(int dtype)     { mDtype = dtype; }
    public int getDtype()            { return mDtype; }
    public void setRightAnswer(int answerIndex) { mAnswerIndex = answerIndex; }
    public int  getRightAnswer() { return mAnswerIndex; }
    public int  getUserAnswer() { return mUserAnswerIndex; }
    public void setUserAnswer(int userAnswerIndex)  { mUserAnswerIndex = userAnswerIndex; }
    public void setQaListener(QaView.QaListener listener) { mQuestonListener = listener; }
	public QaView.QaListener getQuestonListener() { return mQuestonListener; }

    // 用用户复习熟悉程度和偏好设置来决定当前question是否需要渐进显示
    public boolean needShowAnswer() {
    	boolean rtv = false;
    	// Dtype 4 or 5, or no record set, always gives false.
    	if ((mDtype != 4) && (mDtype != 5) && (mKr != null) ) {
    		int prefOption = UserModel.instance().userPref().show_first_study_answer;
    		int level = mKr.mem.level;
    		// Only records at memory level 0 can give true; for example, level 3 gives false
    		// whatever the preference is.
    		if ( level == 0 ) {
    		    if (prefOption == 1) {
    		        rtv = true;
    		    } else if (prefOption == 0) {			
    				int kbaseId = KrecordModel.instance().getKbiid(mKr);
    		    	Kbase.TargetViewScheme scheme = KbaseModel.instance().getTargetViewScheme(kbaseId, level);
    		    	// A missing scheme leaves false; for example, scheme.answer 2 gives true and 0
    		    	// gives false.
    		    	if (scheme != null) {
    		    		if (scheme.answer > 0) {
    		    			rtv = true;
    		    		} else {
    		    			rtv = false;
    		    		}
    		    	}
    		    }
    		}
    	}
    	return rtv;
    }

	/**
 	 * 刷新页面
	 */
	public void render() {
    	Theme.stylizeView(this);
    }
    
    public void showAnswer(boolean bShow, boolean bSimple, boolean bSpeak) {
    	// Only bShow is stored here; bSimple and bSpeak have no effect in this method.
    	mCurShowAnswer = bShow;
    }
}
