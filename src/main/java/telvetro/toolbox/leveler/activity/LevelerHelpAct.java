/*
 * Shows a help screen with four collapsible sections (point, instruction, reference, version) plus
 * link and privacy text, all rendered from HTML string resources. Each section has a title view
 * and a content view, both tied to one boolean flag. onCreate applies every flag once through
 * ViewSetting. Each title's click listener then flips its flag and repeats both calls, so the
 * title text and the content visibility stay in step. The link and privacy texts are always shown
 * and get a movement method so their links respond to taps.
 */
package telvetro.toolbox.leveler.activity;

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

public class LevelerHelpAct extends Activity {
	private Context ctx;
	/**
	 * There is one flag per section, and each starts false, so every section opens in whatever
	 * state the ViewSetting helpers give for false. They are fields rather than locals because the
	 * anonymous listeners reassign them.
	 */
	private boolean isPoint = false, isInst = false, isRefer = false, isVer = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leveler_help_act);
		ctx = this;
		Resources r = getResources();
		
		final TextView tvTitlePoint = (TextView)findViewById(R.id.leveler_help_tv_title_point);
		final TextView tvTitleInst = (TextView)findViewById(R.id.leveler_help_tv_title_instruction);
		final TextView tvTitleRefer = (TextView)findViewById(R.id.leveler_help_tv_title_reference);
		final TextView tvTitleVer = (TextView)findViewById(R.id.leveler_help_tv_title_ver);
		final TextView tvConPoint = (TextView)findViewById(R.id.leveler_help_tv_cont_point);
		final TextView tvConInst = (TextView)findViewById(R.id.leveler_help_tv_cont_instruction);
		final TextView tvConRefer = (TextView)findViewById(R.id.leveler_help_tv_cont_reference);
		final TextView tvConVer = (TextView)findViewById(R.id.leveler_help_tv_cont_ver);
		
		TextView tvConLink = (TextView)findViewById(R.id.help_act_tv_cont_link);
		TextView tvConPrivate = (TextView)findViewById(R.id.help_act_tv_cont_private);
		
		// Html.fromHtml turns the markup in each string resource into styled text, so the
		// resources may hold tags such as links or line breaks.
		tvConPoint.setText(Html.fromHtml(r.getString(R.string.leveler_help_cont_point)));
		tvConInst.setText(Html.fromHtml(r.getString(R.string.leveler_help_cont_instruction)));
		tvConRefer.setText(Html.fromHtml(r.getString(R.string.leveler_help_cont_reference)));
		tvConVer.setText(Html.fromHtml(r.getString(R.string.leveler_help_cont_ver)));
		tvConLink.setText(Html.fromHtml(r.getString(R.string.help_act_cont_link)));
		tvConPrivate.setText(Html.fromHtml(r.getString(R.string.help_act_cont_private)));
		
		// These first calls set the title and visibility from the initial false flags; without
		// them the views would keep their layout defaults until the first click.
		ViewSetting.controlHelpSubTitleText(ctx, tvTitlePoint, isPoint, R.string.help_title_point);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleInst, isInst, R.string.help_title_instruction);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleRefer, isRefer, R.string.help_title_reference);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleVer, isVer, R.string.help_title_ver);
		
		ViewSetting.controlHelpVisibility(tvConPoint, isPoint);
		ViewSetting.controlHelpVisibility(tvConInst, isInst);
		ViewSetting.controlHelpVisibility(tvConRefer, isRefer);
		ViewSetting.controlHelpVisibility(tvConVer, isVer);
		
		// LinkMovementMethod makes taps on the links inside these two HTML texts get handled;
		// without it the links are displayed but do nothing.
		tvConLink.setMovementMethod(LinkMovementMethod.getInstance());
		tvConPrivate.setMovementMethod(LinkMovementMethod.getInstance());
		
		tvTitlePoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is flipped first and the new value is passed on, so title and content
				// both show the state after the click.
				isPoint = !isPoint;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitlePoint, isPoint, R.string.help_title_point);
				ViewSetting.controlHelpVisibility(tvConPoint, isPoint);
			}
		});
		
		tvTitleInst.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isInst = !isInst;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitleInst, isInst, R.string.help_title_instruction);
				ViewSetting.controlHelpVisibility(tvConInst, isInst);
			}
		});
		
		tvTitleRefer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isRefer = !isRefer;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitleRefer, isRefer, R.string.help_title_reference);
				ViewSetting.controlHelpVisibility(tvConRefer, isRefer);
			}
		});
		
		tvTitleVer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isVer = !isVer;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitleVer, isVer, R.string.help_title_ver);
				ViewSetting.controlHelpVisibility(tvConVer, isVer);
			}
		});
	}
}
