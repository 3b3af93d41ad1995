/*
 * Multi-step merchant registration. Five step fragments sit in a ViewPager, and one
 * RegisterRequest owned by this activity is exposed through getRegisterEntry. The next button
 * calls nextStep on the current step. On true it calls update on the following step and pages
 * forward, and on the last step it submits the request instead. Back navigation pages backwards
 * and closes only from the first step. A "0000" response shows a single-button dialog whose button
 * ends the activity, and any other code shows the server message.
 */
package com.dalneren.silupaymr.module.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalneren.silupaymr.entry.BaseResponse;
import com.dalneren.silupaymr.entry.RegisterRequest;
import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.module.user.adapter.RegisterAdapter;
import com.dalneren.silupaymr.module.user.fragment.RegisterStep1;
import com.dalneren.silupaymr.module.user.fragment.RegisterStep2;
import com.dalneren.silupaymr.module.user.fragment.RegisterStep3;
import com.dalneren.silupaymr.module.user.fragment.RegisterStep4;
import com.dalneren.silupaymr.module.user.fragment.RegisterStep5;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.util.Tips;
import com.dalneren.silupaymr.view.CommonDialog;
import com.spaytone.mr.R;

import java.util.ArrayList;

/**
 * 注册流程，由 fragment 分步实现。
 */
public class Register extends BaseActivity implements View.OnClickListener 
{
	private ViewPager viewpager;

	private View bt_next;

	private ArrayList<Fragment> fragList;

	/**
	 * One request object for the whole flow. register() submits it as it stands.
	 */
	private RegisterRequest registerEntry;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		registerEntry = new RegisterRequest();
	}
	
	@Override
	protected void initViews()
	{
		viewpager = (ViewPager) findViewById(R.id.dalneren_action_viewpager);

		// List order is the step order. Each fragment must implement RegistAuthHelper, because
		// onClick casts to it.
		fragList = new ArrayList<Fragment>();
		fragList.add(new RegisterStep1());
		fragList.add(new RegisterStep2());
		fragList.add(new RegisterStep3());
		fragList.add(new RegisterStep4());
		fragList.add(new RegisterStep5());

		RegisterAdapter adapter = new RegisterAdapter(getSupportFragmentManager(), fragList);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(0);

		bt_next = findViewById(R.id.btn_register);
		bt_next.setOnClickListener(this);
		// The title bar's back button goes through onBackPressed, so it steps back a page rather
		// than closing.
		setOnLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected int getContentView()
	{
		return R.layout.activity_register;
	}

	@Override
	protected String getTitleStr()
	{
		return "注册";
	}

	/**
	 * 获取注册请求实例。
	 * 
	 * @return 注册请求实例。
	 */
	public RegisterRequest getRegisterEntry()
	{
		return this.registerEntry;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_register:
			// With five steps, on item 3 the check is 4 < 5, so the flow advances. On item 4 it is
			// 5 < 5, which is false, so the last step validates and submits.
			if (viewpager.getCurrentItem() + 1 < fragList.size())
			{
				if (((RegistAuthHelper) fragList.get(viewpager.getCurrentItem())).nextStep())
				{
					((RegistAuthHelper) fragList.get(viewpager.getCurrentItem() + 1)).update();
					// update on the next step runs before the page changes, so its data is
					// refreshed before it appears.
					viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
				}
			}
			else if (((RegistAuthHelper) fragList.get(viewpager.getCurrentItem())).nextStep())
			{
				register();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交注册申请，显示网关的应答。
	 */
	private void register()
	{
		// Parsed as a plain BaseResponse, because only rsp_code and rsp_msg are read.
		new NetworkTask<RegisterRequest, Void, BaseResponse>(BaseResponse.class).execute(new AsyncTaskHandler<RegisterRequest, Void, BaseResponse>() {

			@Override
			public void onTaskStart() {
				showProgressDialog("正在提交..");
			}

			@Override
			public void onTaskProgress(Void... values) {
			}

			@Override
			public void onTaskFinish(BaseResponse result) {
				dismissProgressDialog();
				// The dialog is already dismissed before branching. A null result and a missing
				// code both count as a network error.
				if (result == null || result.getRsp_code() == null) {
					Tips.tipLong(Register.this, "网络链接错误");
				} else if (result.getRsp_code().equals("0000")) {
					CommonDialog dialog = new CommonDialog();
					dialog.setSingleButton(true);
					dialog.setMessage("您的注册申请已提交，请耐心等待审核结果。");
					// The single button finishes the activity, ending the registration flow.
					dialog.setSingleCallback(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
					dialog.show(getSupportFragmentManager(), "COMMONDIALOG");
				} else {
					Tips.tipLong(Register.this, result.getRsp_msg());
				}
			}

			@Override
			public void onTaskFailed(BaseResponse result, Exception e) {
				dismissProgressDialog();
				Tips.tipLong(Register.this, "网络链接错误");
			}
		}, registerEntry);
	}

	@Override
	public void onBackPressed()
	{
		// Steps back one page. Only step 0 closes the activity.
		if (viewpager.getCurrentItem() != 0)
		{
			viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
		}
		else
		{
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * 商户类型 
	 * PERSON(0,"PERSON"), 个人商户 
	 * EMPLOY(1,"EMPLOY"), 经营者 
	 * ENTERPRISE(2,"ENTEPRISE");企业
	 */
	public enum MerchantType
	{

		/**
		 * Each constant holds an index and a name string. The lookups below match against exactly
		 * these values.
		 */
		PERSON(0, "PERSON"), EMPLOY(1, "EMPLOY"), ENTERPRISE(2, "ENTEPRISE");
		int index;
		String name;

		MerchantType(int index, String name)
		{
			this.index = index;
			this.name = name;
		}

		/**
		 * Returns null when no constant has the index. For example, 1 gives "EMPLOY" and 5 gives
		 * null.
		 */
		public static String getSelectName(int index)
		{
			for (MerchantType type : MerchantType.values())
			{
				if (index == type.getIndex())
				{
					return type.getName();
				}
			}
			return null;
		}

		/**
		 * name must be non-null, since equals is called on it. An unmatched name returns 0, the
		 * same index as PERSON.
		 */
		public static int getSelectIndex(String name)
		{
			for (MerchantType type : MerchantType.values())
			{
				if (name.equals(type.getName()))
				{
					return type.getIndex();
				}
			}
			return 0;
		}

		public int getIndex()
		{
			return this.index;
		}

		/**
		 * The setters change the shared enum constant, which affects every later lookup.
		 */
		public void setIndex(int index)
		{
			this.index = index;
		}

		public String getName()
		{
			return this.name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

	}
}
