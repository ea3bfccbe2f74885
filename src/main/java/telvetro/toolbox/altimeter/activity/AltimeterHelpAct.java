/*
 * Shows a help screen with four collapsible sections, plus two texts that are always visible and
 * whose HTML links respond to taps. Each section has a title view and a content view tied to one
 * boolean flag. onCreate applies each flag's starting false value through ViewSetting, and a click
 * on a title flips its flag and applies it again to both the title text and the content's
 * visibility. The title and content views are final locals so the anonymous click listeners can
 * use them.
 */
package telvetro.toolbox.altimeter.activity;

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

public class AltimeterHelpAct extends Activity {

	/**
	 * Kept as a field so the anonymous listeners can pass the activity to ViewSetting.
	 */
	private Context ctx;

	/**
	 * Open state of the four sections, in title order; all start false.
	 */
	private boolean isPoint = false;
	private boolean isInst = false;
	private boolean isRefer = false;
	private boolean isVer = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.altimeter_help_act);

		ctx = this;
		final Resources r = getResources();   

		final TextView tvTitlePoint = (TextView) findViewById(R.id.altimeter_help_tv_title_point);
		final TextView tvTitleInst = (TextView) findViewById(R.id.altimeter_help_tv_title_instruction);
		final TextView tvTitleRefer = (TextView) findViewById(R.id.altimeter_help_tv_title_reference);
		final TextView tvTitleVer = (TextView) findViewById(R.id.altimeter_help_tv_title_ver);

		final TextView tvConPoint = (TextView) findViewById(R.id.altimeter_help_tv_cont_point);
		final TextView tvConInst = (TextView) findViewById(R.id.altimeter_help_tv_cont_instruction);
		final TextView tvConRefer = (TextView) findViewById(R.id.altimeter_help_tv_cont_reference);
		final TextView tvConVer = (TextView) findViewById(R.id.altimeter_help_tv_cont_ver);
		TextView tvConLink = (TextView) findViewById(R.id.help_act_tv_cont_link);
		TextView tvConPrivate = (TextView) findViewById(R.id.help_act_tv_cont_private);

		// Each string resource is parsed as HTML, so markup in it shows as styled text.
		tvConPoint.setText(Html.fromHtml(r.getString(R.string.altimeter_help_cont_point)));
		tvConInst.setText(Html.fromHtml(r.getString(R.string.altimeter_help_cont_instruction)));
		tvConRefer.setText(Html.fromHtml(r.getString(R.string.altimeter_help_cont_reference)));
		tvConVer.setText(Html.fromHtml(r.getString(R.string.altimeter_help_cont_ver)));
		tvConLink.setText(Html.fromHtml(r.getString(R.string.help_act_cont_link)));
		tvConPrivate.setText(Html.fromHtml(r.getString(R.string.help_act_cont_private)));

		// Sets each title and content from its starting false flag. The listeners repeat these
		// same calls after toggling.
		ViewSetting.controlHelpSubTitleText(ctx, tvTitlePoint, isPoint, R.string.help_title_point);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleInst, isInst, R.string.help_title_instruction);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleRefer, isRefer, R.string.help_title_reference);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleVer, isVer, R.string.help_title_ver);

		ViewSetting.controlHelpVisibility(tvConPoint, isPoint);
		ViewSetting.controlHelpVisibility(tvConInst, isInst);
		ViewSetting.controlHelpVisibility(tvConRefer, isRefer);
		ViewSetting.controlHelpVisibility(tvConVer, isVer);

		// LinkMovementMethod makes links parsed from the HTML respond to taps; the section
		// contents get no movement method.
		tvConLink.setMovementMethod(LinkMovementMethod.getInstance());
		tvConPrivate.setMovementMethod(LinkMovementMethod.getInstance());

		// The flag is flipped first and then reapplied, so the title and the content both follow
		// the new value.
		tvTitlePoint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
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
