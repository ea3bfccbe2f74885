/*
 * Shows a help screen with four sections (points, instructions, reference, version), each made of
 * a title and a body that the user opens and closes by tapping the title. onCreate fills every
 * body with HTML parsed from string resources. It then passes each section's flag and title string
 * to ViewSetting, so the title text and body visibility start from that flag's value. Each title's
 * click listener flips its own boolean field and repeats the same two ViewSetting calls, so the
 * field is the only record of whether a section is open.
 */
package telvetro.toolbox.flash.activity;

import abc.toolboxfree.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import telvetro.helper.view.setting.ViewSetting;

public class FlashHelpAct extends Activity {

	// Variables
	private Context ctx;
	/**
	 * One open flag per collapsible section, all starting false, so every section is first drawn
	 * closed. They are plain fields that are never put in the bundle, so a recreated activity
	 * starts with every section closed again.
	 */
	private boolean isPoint = false, isInst = false, isRefer = false, isVer = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_help_act);
		
		// Kept in a field so the anonymous click listeners below can pass it to ViewSetting.
		ctx = this;
		Resources resources = getResources();

		// Declare Text View
		TextView tvTitlePoint, tvTitleInst, tvTitleRefer, tvTitleVer,
				tvConPoint, tvConInst, tvConRefer, tvConVer, tvConLink, tvConPrivate;
		
		// Initialize title view
		tvTitlePoint = (TextView) findViewById(R.id.flash_help_tv_title_point);
		tvTitleInst = (TextView) findViewById(R.id.flash_help_tv_title_instruction);
		tvTitleRefer = (TextView) findViewById(R.id.flash_help_tv_title_reference);
		tvTitleVer = (TextView) findViewById(R.id.flash_help_tv_title_ver);
		
		// Initialize Content view
		tvConPoint = (TextView) findViewById(R.id.flash_help_tv_cont_point);
		tvConInst = (TextView) findViewById(R.id.flash_help_tv_cont_instruction);
		tvConRefer = (TextView) findViewById(R.id.flash_help_tv_cont_reference);
		tvConVer = (TextView) findViewById(R.id.flash_help_tv_cont_ver);
		tvConLink = (TextView) findViewById(R.id.help_act_tv_cont_link);
		tvConPrivate = (TextView) findViewById(R.id.help_act_tv_cont_private);
		
		// Set text formatted html
		tvConPoint.setText(Html.fromHtml(resources.getString(R.string.flash_help_cont_point)));
		tvConInst.setText(Html.fromHtml(resources.getString(R.string.flash_help_cont_instruction)));
		tvConRefer.setText(Html.fromHtml(resources.getString(R.string.flash_help_cont_reference)));
		tvConVer.setText(Html.fromHtml(resources.getString(R.string.flash_help_cont_ver)));
		tvConLink.setText(Html.fromHtml(resources.getString(R.string.help_act_cont_link)));
		tvConPrivate.setText(Html.fromHtml(resources.getString(R.string.help_act_cont_private)));

		// Set start view
		ViewSetting.controlHelpSubTitleText(ctx, tvTitlePoint, isPoint, R.string.help_title_point);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleInst, isInst, R.string.help_title_instruction);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleRefer, isRefer, R.string.help_title_reference);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleVer, isVer, R.string.help_title_ver);
		
		ViewSetting.controlHelpVisibility(tvConPoint, isPoint);
		ViewSetting.controlHelpVisibility(tvConInst, isInst);
		ViewSetting.controlHelpVisibility(tvConRefer, isRefer);
		ViewSetting.controlHelpVisibility(tvConVer, isVer);
		
		// Make links in the link and privacy texts clickable
		tvConLink.setMovementMethod(LinkMovementMethod.getInstance());
		tvConPrivate.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Set action when click titles
		tvTitlePoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling first and then redrawing keeps the title and body in step: one tap
				// opens a closed section, and the next tap closes it.
				isPoint = !isPoint;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitlePoint, isPoint, R.string.help_title_point);
				ViewSetting.controlHelpVisibility(tvConPoint, isPoint);
			}
		});
		
		tvTitleInst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isInst = !isInst;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitleInst, isInst, R.string.help_title_instruction);
				ViewSetting.controlHelpVisibility(tvConInst, isInst);
			}
		});
		
		tvTitleRefer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRefer = !isRefer;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitleRefer, isRefer, R.string.help_title_reference);
				ViewSetting.controlHelpVisibility(tvConRefer, isRefer);
			}
		});
		
		tvTitleVer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isVer = !isVer;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitleVer, isVer, R.string.help_title_ver);
				ViewSetting.controlHelpVisibility(tvConVer, isVer);
			}
		});
		

	}// onCreate

}// Main Class
