/*
 * Shows the abacus help screen with three collapsible sections (points, instructions, version)
 * plus link and privacy text. Each section has a boolean flag, starting false so all begin
 * collapsed; tapping a title flips its flag and hands it to ViewSetting to update the title text
 * and the content view's visibility. Section bodies come from HTML string resources.
 */
package telvetro.toolbox.abacus.activity;

import abc.toolboxfree.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import telvetro.helper.view.setting.ViewSetting;

public class AbacusHelpAct extends Activity {
	/**
	 * Holds the activity as a Context for use inside the anonymous click listeners, where "this"
	 * is the listener.
	 */
	private Context ctx;
	private boolean isInst = false;
	private boolean isPoint = false;
	private boolean isVer = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abacus_help_act);
		ctx = this;
		Resources r = getResources();
		
		// Instructions are toggled as a whole LinearLayout rather than a single TextView.
		LinearLayout llContInst = (LinearLayout) findViewById(R.id.abacus_help_ll_cont_instruction);
		final TextView tvTitlePoint = (TextView) findViewById(R.id.abacus_help_tv_title_point);
		final TextView tvTitleInst = (TextView) findViewById(R.id.abacus_help_tv_title_instruction);
		final TextView tvTitleVer = (TextView) findViewById(R.id.abacus_help_tv_title_ver);
		final TextView tvConPoint = (TextView) findViewById(R.id.abacus_help_tv_cont_point);
		final TextView tvConInst = (TextView) findViewById(R.id.abacus_help_tv_cont_instruction);
		TextView tvConVer = (TextView) findViewById(R.id.abacus_help_tv_cont_ver);
		TextView tvConLink = (TextView) findViewById(R.id.help_act_tv_cont_link);
		TextView tvConPrivate = (TextView) findViewById(R.id.help_act_tv_cont_private);
		
		// Html.fromHtml turns the markup in each string resource into styled text.
		tvConPoint.setText(Html.fromHtml(r.getString(R.string.abacus_help_cont_point)));
		tvConInst.setText(Html.fromHtml(r.getString(R.string.abacus_help_cont_instruction)));
		tvConVer.setText(Html.fromHtml(r.getString(R.string.abacus_help_cont_ver)));
		tvConLink.setText(Html.fromHtml(r.getString(R.string.help_act_cont_link)));
		tvConPrivate.setText(Html.fromHtml(r.getString(R.string.help_act_cont_private)));
		
		// Applies the initial collapsed state before any click.
		ViewSetting.controlHelpSubTitleText(ctx, tvTitlePoint, isPoint, R.string.help_title_point);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleInst, isInst, R.string.help_title_instruction);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleVer, isVer, R.string.help_title_ver);
		ViewSetting.controlHelpVisibility(tvConPoint, isPoint);
		ViewSetting.controlHelpVisibility(llContInst, isInst);
		ViewSetting.controlHelpVisibility(tvConVer, isVer);
		// LinkMovementMethod makes the links inside the HTML text tappable.
		tvConLink.setMovementMethod(LinkMovementMethod.getInstance());
		tvConPrivate.setMovementMethod(LinkMovementMethod.getInstance());
		
		tvTitlePoint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// XOR with true flips the flag, so each tap alternates between open and closed.
				isPoint ^= true;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitlePoint, isPoint, R.string.help_title_point);
				ViewSetting.controlHelpVisibility(tvConPoint, isPoint);
			}
		});
		
		tvTitleInst.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isInst ^= true;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitleInst, isInst, R.string.help_title_instruction);
				ViewSetting.controlHelpVisibility(llContInst, isInst);
			}
		});
		
		tvTitleVer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isVer ^= true;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitleVer, isVer, R.string.help_title_ver);
				ViewSetting.controlHelpVisibility(tvConVer, isVer);
			}
		});
	}
}
