/*
 * Shows the mirror tool's help screen as four collapsible sections (point, instruction, reference,
 * version), plus a link text and a privacy text that no toggle ever touches. onCreate loads the
 * layout and fills each content view from an HTML string resource. It then applies each section's
 * boolean flag once to that section's title and content through ViewSetting. Each title's click
 * listener flips its own flag and repeats the same two ViewSetting calls, so every section opens
 * and closes on its own.
 */
package telvetro.toolbox.mirror;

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

public class MirrorHelpAct extends Activity {
	/**
	 * Kept as a field so the anonymous click listeners can pass the activity as a Context, because
	 * inside them this refers to the listener.
	 */
	private Context ctx;
	/**
	 * One open/closed flag per section, all false at start. They live only in this instance and
	 * are never written to the Bundle, so a recreated activity begins with every section back at
	 * false.
	 */
	private boolean isPoint = false;
	private boolean isInst = false;
	private boolean isRefer = false;
	private boolean isVer = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mirror_help_act);
		
		ctx = this;
		
		final Resources r = getResources();
		
		TextView tvTitlePoint = (TextView) findViewById(R.id.mirror_help_tv_title_point);
		TextView tvTitleInst = (TextView) findViewById(R.id.mirror_help_tv_title_instruction);
		TextView tvTitleRefer = (TextView) findViewById(R.id.mirror_help_tv_title_reference);
		TextView tvTitleVer = (TextView) findViewById(R.id.mirror_help_tv_title_ver);
		final TextView tvConPoint = (TextView) findViewById(R.id.mirror_help_tv_cont_point);
		final TextView tvConInst = (TextView) findViewById(R.id.mirror_help_tv_cont_instruction);
		final TextView tvConRefer = (TextView) findViewById(R.id.mirror_help_tv_cont_reference);
		final TextView tvConVer = (TextView) findViewById(R.id.mirror_help_tv_cont_ver);
		final TextView tvConLink = (TextView) findViewById(R.id.help_act_tv_cont_link);
		final TextView tvConPrivate = (TextView) findViewById(R.id.help_act_tv_cont_private);
		
		// Html.fromHtml turns the markup in each string resource into styled text before it is set
		// on the view.
		tvConPoint.setText(Html.fromHtml(r.getString(R.string.mirror_help_cont_point)));
		tvConInst.setText(Html.fromHtml(r.getString(R.string.mirror_help_cont_instruction)));
		tvConRefer.setText(Html.fromHtml(r.getString(R.string.mirror_help_cont_reference)));
		tvConVer.setText(Html.fromHtml(r.getString(R.string.mirror_help_cont_ver)));
		tvConLink.setText(Html.fromHtml(r.getString(R.string.help_act_cont_link)));
		tvConPrivate.setText(Html.fromHtml(r.getString(R.string.help_act_cont_private)));
		
		// Run before any click so the first titles and contents match the false flags; each
		// listener later repeats these calls with its flipped value.
		ViewSetting.controlHelpSubTitleText(ctx, tvTitlePoint, isPoint, R.string.help_title_point);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleInst, isInst, R.string.help_title_instruction);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleRefer, isRefer, R.string.help_title_reference);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleVer, isVer, R.string.help_title_ver);
		
		ViewSetting.controlHelpVisibility(tvConPoint, isPoint);
		ViewSetting.controlHelpVisibility(tvConInst, isInst);
		ViewSetting.controlHelpVisibility(tvConRefer, isRefer);
		ViewSetting.controlHelpVisibility(tvConVer, isVer);
		
		// LinkMovementMethod lets links inside these two texts respond to taps; the section
		// contents are not given one.
		tvConLink.setMovementMethod(LinkMovementMethod.getInstance());
		tvConPrivate.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Final alias of tvTitlePoint for use inside the listener below; both names refer to the
		// same view.
		final TextView tvTitle = tvTitlePoint;
		tvTitlePoint.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The flag is flipped before the two calls so both see the new state; a second tap
				// flips it back and restores the earlier look.
				isPoint = !isPoint;
				
				ViewSetting.controlHelpSubTitleText(ctx, tvTitle, isPoint, R.string.help_title_point);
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
