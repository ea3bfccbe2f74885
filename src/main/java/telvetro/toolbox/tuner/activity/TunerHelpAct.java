/*
 * Builds a help screen with four collapsible sections (point, instruction, reference, version)
 * plus link and privacy text. Each section's body comes from an HTML string resource, and its open
 * state is a boolean field. onCreate first passes every flag to the two ViewSetting helpers to
 * draw the starting state. After that, each title's click listener flips its own flag and calls
 * the same helpers again, so that title and body are always drawn from the current value.
 */
package telvetro.toolbox.tuner.activity;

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

public class TunerHelpAct extends Activity {
	private Context ctx;
	/**
	 * One flag per section, all starting false; only a click on the matching title ever changes
	 * one.
	 */
	private boolean isPoint = false;
	private boolean isInst = false;
	private boolean isRefer = false;
	private boolean isVer = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuner_help_act);
		ctx = this;
		
		Resources r = getResources();
		
		TextView tvTitlePoint = (TextView) this.findViewById(R.id.tuner_help_tv_title_point);
		TextView tvTitleInst = (TextView) this.findViewById(R.id.tuner_help_tv_title_instruction);
		TextView tvTitleRefer = (TextView) this.findViewById(R.id.tuner_help_tv_title_reference);
		TextView tvTitleVer = (TextView) this.findViewById(R.id.tuner_help_tv_title_ver);		
		
		TextView tvConPoint = (TextView) this.findViewById(R.id.tuner_help_tv_cont_point);
		TextView tvConInst = (TextView) this.findViewById(R.id.tuner_help_tv_cont_instruction);
		TextView tvConRefer = (TextView) this.findViewById(R.id.tuner_help_tv_cont_reference);
		TextView tvConVer = (TextView) this.findViewById(R.id.tuner_help_tv_cont_ver);
		TextView tvConLink = (TextView) this.findViewById(R.id.help_act_tv_cont_link);
		TextView tvConPrivate = (TextView) this.findViewById(R.id.help_act_tv_cont_private);
		
		// Html.fromHtml turns the markup in each resource into styled text, so tags are rendered
		// rather than shown literally.
		tvConPoint.setText(Html.fromHtml(r.getString(R.string.tuner_help_cont_point)));
		tvConInst.setText(Html.fromHtml(r.getString(R.string.tuner_help_cont_instruction)));
		tvConRefer.setText(Html.fromHtml(r.getString(R.string.tuner_help_cont_reference)));
		tvConVer.setText(Html.fromHtml(r.getString(R.string.tuner_help_cont_ver)));
		tvConLink.setText(Html.fromHtml(r.getString(R.string.help_act_cont_link)));
		tvConPrivate.setText(Html.fromHtml(r.getString(R.string.help_act_cont_private)));
		
		// Draws titles and bodies from the flags before any click; without this the views keep
		// whatever the layout declares until the first tap.
		ViewSetting.controlHelpSubTitleText(ctx, tvTitlePoint, isPoint, R.string.help_title_point);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleInst, isInst, R.string.help_title_instruction);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleRefer, isRefer, R.string.help_title_reference);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleVer, isVer, R.string.help_title_ver);		
		
		ViewSetting.controlHelpVisibility(tvConPoint, isPoint);
		ViewSetting.controlHelpVisibility(tvConInst, isInst);
		ViewSetting.controlHelpVisibility(tvConRefer, isRefer);
		ViewSetting.controlHelpVisibility(tvConVer, isVer);

	    // Only the link and privacy views get LinkMovementMethod, which makes links in their HTML
	    // respond to taps; the four section bodies get none.
	    tvConLink.setMovementMethod(LinkMovementMethod.getInstance());
	    tvConPrivate.setMovementMethod(LinkMovementMethod.getInstance());
		
		tvTitlePoint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the flag first, then calls both helpers with the new value so title and
				// body are redrawn together; the other three listeners follow the same pattern
				// with their own flag and views.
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
	}
}
