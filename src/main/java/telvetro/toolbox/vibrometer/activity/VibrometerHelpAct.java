/*
 * Shows the vibrometer help page with three sections, point, instruction and version, each a title
 * that expands or collapses its HTML content, plus link and privacy texts whose links respond to
 * taps. Each section's open state lives in a boolean field; onCreate applies every flag once, and
 * each title's click listener flips its flag and passes it to the same ViewSetting calls for the
 * title text and content visibility.
 */
package telvetro.toolbox.vibrometer.activity;

import abc.toolboxfree.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import telvetro.helper.view.setting.ViewSetting;

public class VibrometerHelpAct extends Activity {

	private Context ctx;
	/**
	 * Section open flags are fields rather than locals because the click listeners change them.
	 * They are not saved, so a recreated activity starts with every section closed.
	 */
	private boolean isPoint;
	private boolean isInst;
	private boolean isVer;

	public VibrometerHelpAct() {
		isPoint = false;
		isInst = false;
		isVer = false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vibrometer_help_act);

		this.ctx = this;

		final Resources r = getResources();
		TextView tvTitlePoint = (TextView) findViewById(R.id.vibrometer_help_tv_title_point);
		TextView tvTitleInst = (TextView) findViewById(R.id.vibrometer_help_tv_title_instruction);
		TextView tvTitleVer = (TextView) findViewById(R.id.vibrometer_help_tv_title_ver);
		final TextView tvConPoint = (TextView) findViewById(R.id.vibrometer_help_tv_cont_point);
		final TextView tvConInst = (TextView) findViewById(R.id.vibrometer_help_tv_cont_instruction);
		final TextView tvConVer = (TextView) findViewById(R.id.vibrometer_help_tv_cont_ver);

		TextView tvConLink = (TextView) findViewById(R.id.help_act_tv_cont_link);
		TextView tvConPrivate = (TextView) findViewById(R.id.help_act_tv_cont_private);

		// The string resources hold HTML, rendered into styled text by Html.fromHtml.
		tvConPoint.setText(Html.fromHtml(r
				.getString(R.string.vibrometer_help_cont_point)));
		tvConInst.setText(Html.fromHtml(r
				.getString(R.string.vibrometer_help_cont_instruction)));
		tvConVer.setText(Html.fromHtml(r
				.getString(R.string.vibrometer_help_cont_ver)));
		tvConLink.setText(Html.fromHtml(r.getString(R.string.help_act_cont_link)));
		tvConPrivate.setText(Html.fromHtml(r
				.getString(R.string.help_act_cont_private)));

		// Final copies let the anonymous listeners below capture the title views.
		final TextView fTvTitlePoint = tvTitlePoint;
		final TextView fTvTitleInst = tvTitleInst;
		final TextView fTvTitleVer = tvTitleVer;

		// Applies the initial, closed state before any click.
		ViewSetting.controlHelpSubTitleText(ctx, fTvTitlePoint, isPoint,
				R.string.help_title_point);
		ViewSetting.controlHelpSubTitleText(ctx, fTvTitleInst, isInst,
				R.string.help_title_instruction);
		ViewSetting.controlHelpSubTitleText(ctx, fTvTitleVer, isVer,
				R.string.help_title_ver);

		ViewSetting.controlHelpVisibility(tvConPoint, isPoint);
		ViewSetting.controlHelpVisibility(tvConInst, isInst);
		ViewSetting.controlHelpVisibility(tvConVer, isVer);

		// LinkMovementMethod lets the links in these texts respond to taps.
		tvConLink.setMovementMethod(LinkMovementMethod.getInstance());
		tvConPrivate.setMovementMethod(LinkMovementMethod.getInstance());

		tvTitlePoint.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each click flips the flag, then redoes the title and visibility with the new
				// value, so both stay in step.
				isPoint = !isPoint;
				ViewSetting.controlHelpSubTitleText(ctx, fTvTitlePoint,
						isPoint, R.string.help_title_point);
				ViewSetting.controlHelpVisibility(tvConPoint, isPoint);
			}
		});

		tvTitleInst.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isInst = !isInst;
				ViewSetting.controlHelpSubTitleText(ctx, fTvTitleInst, isInst,
						R.string.help_title_instruction);
				ViewSetting.controlHelpVisibility(tvConInst, isInst);
			}
		});

		tvTitleVer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isVer = !isVer;
				ViewSetting.controlHelpSubTitleText(ctx, fTvTitleVer, isVer,
						R.string.help_title_ver);
				ViewSetting.controlHelpVisibility(tvConVer, isVer);
			}
		});
	}
}
