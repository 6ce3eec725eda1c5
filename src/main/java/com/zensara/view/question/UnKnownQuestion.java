/*
 * Question view for a generic question type: it inflates a list-style layout when dtype is 1 and a
 * plain one otherwise, and on the first render adds that layout to the container.
 */
package com.zensara.view.question;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;

import com.zensara.ercet.R;

@SuppressLint("ViewConstructor")
public class UnKnownQuestion extends QaView
{
	boolean mInited = false;
	
	public UnKnownQuestion(Context context, int type, int dtype)
	{
		super(context, type, dtype);
		
		if (getDtype() == 1)		// 列表
			mRootView = LayoutInflater.from(context).inflate(R.layout.unknown_question_list, null);
		else
			mRootView = LayoutInflater.from(context).inflate(R.layout.unknown_question, null);
	}
	
	@Override
	public void render()
	{
		initUI();
		super.render();
	}
	
	private void initUI()
	{
		// Repeated render calls add the root view only once; dtypes other than 1, 2, 3, 4 and 6
		// never add it.
		if (!mInited)
		{
			mInited = true;
			
			// 根据类型添加对应选择输入框
			switch(getDtype())
			{
				case 1:
				case 2:
				case 4:
					addViewToContainer(mRootView);
					break;
				case 3:
				case 6:
					addViewToContainer(mRootView);
					break;
			}
		}
	}
}
