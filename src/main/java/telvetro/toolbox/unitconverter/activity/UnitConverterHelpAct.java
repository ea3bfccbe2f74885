/*
 * All three sections start collapsed. Each title click flips the matching field and hands it to
 * ViewSetting, which sets both the title text and whether the content shows. The section texts and
 * the shared link and privacy texts are rendered from HTML strings. The link and privacy texts
 * stay shown at all times and get LinkMovementMethod so their links can be followed. Keeping the
 * flags in fields lets the first setup and the listeners share one state per section.
 */
package telvetro.toolbox.unitconverter.activity;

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

/**
 * Help screen with three collapsible sections (point, instruction, ver). Tapping a section title
 * toggles its content.
 */
public class UnitConverterHelpAct extends Activity {
	/**
	 * Held for the listeners, which hand it to ViewSetting.
	 */
	private Context ctx;

	/**
	 * One flag per section; false keeps the section collapsed.
	 */
	private boolean isPoint = false;
	private boolean isInst = false;
	private boolean isVer = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.converter_help_act);

		ctx = this;

		Resources r = getResources();

		final TextView tvTitlePoint = (TextView)findViewById(R.id.converter_help_tv_title_point);
		final TextView tvTitleInst  = (TextView)findViewById(R.id.converter_help_tv_title_instruction);
		final TextView tvTitleVer   = (TextView)findViewById(R.id.converter_help_tv_title_ver);
		final TextView tvConPoint   = (TextView)findViewById(R.id.converter_help_tv_cont_point);
		final TextView tvConInst    = (TextView)findViewById(R.id.converter_help_tv_cont_instruction);
		final TextView tvConVer     = (TextView)findViewById(R.id.converter_help_tv_cont_ver);
		final TextView tvConLink    = (TextView)findViewById(R.id.help_act_tv_cont_link);
		final TextView tvConPrivate = (TextView)findViewById(R.id.help_act_tv_cont_private);

		// The strings hold markup, which Html.fromHtml renders as styled text.
		tvConPoint.setText(Html.fromHtml(r.getString(R.string.converter_help_cont_point)));
		tvConInst.setText(Html.fromHtml(r.getString(R.string.converter_help_cont_instruction)));
		tvConVer.setText(Html.fromHtml(r.getString(R.string.converter_help_cont_ver)));
		tvConLink.setText(Html.fromHtml(r.getString(R.string.help_act_cont_link)));
		tvConPrivate.setText(Html.fromHtml(r.getString(R.string.help_act_cont_private)));

		// Sets titles and contents to the starting collapsed state before any tap, so they match
		// from the start.
		ViewSetting.controlHelpSubTitleText(ctx, tvTitlePoint, isPoint, R.string.help_title_point);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleInst, isInst, R.string.help_title_instruction);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleVer, isVer, R.string.help_title_ver);

		ViewSetting.controlHelpVisibility(tvConPoint, isPoint);
		ViewSetting.controlHelpVisibility(tvConInst, isInst);
		ViewSetting.controlHelpVisibility(tvConVer, isVer);

		// Links in these texts respond to taps only once a movement method is set.
		tvConLink.setMovementMethod(LinkMovementMethod.getInstance());
		tvConPrivate.setMovementMethod(LinkMovementMethod.getInstance());

		// A tap flips the flag, then updates the title and the content's visibility from the new
		// value.
		tvTitlePoint.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isPoint = !isPoint;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitlePoint, isPoint, R.string.help_title_point);
				ViewSetting.controlHelpVisibility(tvConPoint, isPoint);
			}
		});

		tvTitleInst.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isInst = !isInst;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitleInst, isInst, R.string.help_title_instruction);
				ViewSetting.controlHelpVisibility(tvConInst, isInst);
			}
		});

		tvTitleVer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isVer = !isVer;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitleVer, isVer, R.string.help_title_ver);
				ViewSetting.controlHelpVisibility(tvConVer, isVer);
			}
		});
	}
}
