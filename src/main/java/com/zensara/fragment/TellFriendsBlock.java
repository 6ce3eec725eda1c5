/*
 * Builds an invitation email in HTML when the block's middle is clicked and hands it to the system
 * chooser. In visitor mode, the subject, body link and signature leave out the user's name and
 * invite code. Otherwise the user name and the stored invite code from Pref appear in the subject,
 * the body, the registration link and the signature. Every message ends with a download link built
 * from Pref's app key.
 */
package com.zensara.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.controller.session.SessionController;
import com.zensara.ercet.R;
import com.zensara.model.user.UserModel;
import com.zensara.pref.Pref;

public class TellFriendsBlock extends BlockFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// mRootView is the inherited field that the base class also works with, so it must hold
		// the inflated layout.
		mRootView = initView(inflater, container, R.layout.block_tellfriends );
		return mRootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	protected void onMiddleClick(int side)
	{
		super.onMiddleClick(side);
		// The base class handles the click first; the invitation is then built from the current
		// session state.
		inviteFriend();
	}
	
	private void inviteFriend()
	{
		String inviteCode = Pref.instance().getInviteCode();
		String appName = getResources().getString(R.string.app_name);
		
		Intent email = new Intent(Intent.ACTION_SEND);
		// With this MIME type, the chooser lists only apps that accept ACTION_SEND for text/html.
		email.setType("text/html");

		UserModel userinfo = UserModel.instance();
		String subject;
		// Visitor mode is checked again at each later branch, so the subject, body and signature
		// follow the same session state.
		if( SessionController.instance().isVisitorMode() )
		{
			subject = String.format("你的朋友邀请你使用《%s》", appName);
		}
		else
		{
			subject = String.format("%s邀请你使用《%s》", userinfo.userName(), appName);
		}
		 
		StringBuilder text = new StringBuilder();
		text.append(String.format("<html><body>嗨！<br><br>我正在使用《%s》，非常好的软件！<br><br>", appName));
		if( SessionController.instance().isVisitorMode() )
		{
			text.append("你可以直接访问这个链接注册: <a href=\"http://www.app-vendor.example/site/reg\">http://www.app-vendor.example/site/reg</a><br><br>");
		}
		else
		{
			// The invite code is shown in bold in the body and also added to the registration link
			// below.
			text.append(String.format("别忘了注册时填上邀请码 <b><font color= \"#990000\">%s</font></b>，可以获得积分哦^_^<br><br>", inviteCode));
			text.append(String.format("你可以直接访问这个链接注册: <a href=\"http://www.app-vendor.example/site/reg/invitation_code/%s\">http://www.app-vendor.example/site/reg/invitation_code/%s</a><br><br>", inviteCode, inviteCode));
		}
		
		text.append(String.format("访问下面链接，可以下载《%s》客户端软件（Windows、Mac、安卓、iPhone/iPad等各种版本都有）<br>",appName));
		text.append(String.format("<a href=\"http://www.app-vendor.example/software/%s\">http://www.app-vendor.example/software/%s</a><br><br><br>", Pref.instance().getAppKey(), Pref.instance().getAppKey()));
		// The signature is empty for visitors and the user name otherwise.
		text.append(String.format("%s<br><br></body></html>",SessionController.instance().isVisitorMode() ? "" : userinfo.userName()));

		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Html.fromHtml turns the markup into styled text, so mail apps that read EXTRA_TEXT keep
		// the bold code and the links.
		email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text.toString()));   
		// createChooser makes the app picker appear every time, with the given title.
		startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
	}
}
