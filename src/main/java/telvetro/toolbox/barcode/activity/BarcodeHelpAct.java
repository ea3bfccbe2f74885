/*
 * Shows a help screen with four collapsible sections (point, instruction, reference, version) plus
 * two blocks of HTML text whose links can be tapped. Each section pairs a title TextView and a
 * content TextView with one boolean flag. onCreate fills the contents from HTML string resources,
 * then hands each flag to ViewSetting once to set the starting title and visibility. Each title's
 * click listener flips its flag and repeats the same two calls.
 */
package telvetro.toolbox.barcode.activity;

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

public class BarcodeHelpAct extends Activity{
	private Context ctx;
	/**
	 * Each flag starts false, and only its section's title click listener changes it.
	 */
	private boolean isPoint=false;
	private boolean isInst=false;
	private boolean isRefer=false;
	private boolean isVer=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode_help_act);
		
		// Kept in a field so the anonymous click listeners can pass the activity as a Context.
		ctx = this;
		
		Resources r = getResources();
		TextView tvTitlePoint = (TextView)findViewById(R.id.barcode_help_tv_title_point);
		TextView tvTitleInst = (TextView)findViewById(R.id.barcode_help_tv_title_instruction);
		TextView tvTitleRefer = (TextView)findViewById(R.id.barcode_help_tv_title_reference);
		TextView tvTitleVer = (TextView)findViewById(R.id.barcode_help_tv_title_ver);
		TextView tvConPoint = (TextView)findViewById(R.id.barcode_help_tv_cont_point);
		TextView tvConInst = (TextView)findViewById(R.id.barcode_help_tv_cont_instruction);
		TextView tvConRefer = (TextView)findViewById(R.id.barcode_help_tv_cont_reference);
		TextView tvConVer = (TextView)findViewById(R.id.barcode_help_tv_cont_ver);
		TextView tvConLink = (TextView)findViewById(R.id.help_act_tv_cont_link);
		TextView tvConPrivate = (TextView)findViewById(R.id.help_act_tv_cont_private);
		
		// Html.fromHtml turns the markup in each string resource into styled text; the link and
		// privacy blocks need this for their anchors to become link spans.
		tvConPoint.setText(Html.fromHtml(r.getString(R.string.barcode_help_cont_point)));
		tvConInst.setText(Html.fromHtml(r.getString(R.string.barcode_help_cont_instruction)));
		tvConRefer.setText(Html.fromHtml(r.getString(R.string.barcode_help_cont_reference)));
		tvConVer.setText(Html.fromHtml(r.getString(R.string.barcode_help_cont_ver)));
		tvConLink.setText(Html.fromHtml(r.getString(R.string.help_act_cont_link)));
		tvConPrivate.setText(Html.fromHtml(r.getString(R.string.help_act_cont_private)));
		
		//初始化文字
		ViewSetting.controlHelpSubTitleText(ctx, tvTitlePoint, isPoint, R.string.help_title_point);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleInst, isInst, R.string.help_title_instruction);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleRefer, isRefer, R.string.help_title_reference);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleVer, isVer, R.string.help_title_ver);
		//初始化內文
		ViewSetting.controlHelpVisibility(tvConPoint, isPoint);
		ViewSetting.controlHelpVisibility(tvConInst, isInst);
		ViewSetting.controlHelpVisibility(tvConRefer, isRefer);
		ViewSetting.controlHelpVisibility(tvConVer, isVer);
		
		//設定連結格式
		tvConLink.setMovementMethod(LinkMovementMethod.getInstance());
		// LinkMovementMethod makes taps on those link spans open their targets; without it the
		// links are shown but taps do nothing.
		tvConPrivate.setMovementMethod(LinkMovementMethod.getInstance());
		
		//title onClick
		tvTitlePoint.setOnClickListener(new View.OnClickListener() {
			// Flips the flag first, then repeats the startup title and visibility calls, so title
			// and content always follow the current flag.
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
