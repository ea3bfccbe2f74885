/*
 * Shows a compass help screen with four collapsible sections and two rich-text blocks whose links
 * can be tapped. onCreate fills every body from HTML string resources and applies each section's
 * starting flag through the ViewSetting helpers. It then wires each title so a tap flips that
 * section's flag and calls both helpers again. The four flags are the only state, and they are
 * fields so the listeners share them.
 */
package telvetro.toolbox.compass.activity;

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

public class CompassHelpAct extends Activity {
	/**
	 * Kept as a field so the anonymous listeners can hand a Context to the helpers after onCreate
	 * has returned.
	 */
	private Context ctx;
	/**
	 * One flag per section, each false at start and flipped by its title's listener. None is
	 * written to the Bundle, so a recreated activity starts again from false.
	 */
	private boolean isPoint = false;
	private boolean isInst = false;
	private boolean isRefer = false;
	private boolean isVer = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compass_help_act);
        ctx = this;
		Resources r = getResources();

        TextView tvTitlePoint = (TextView)findViewById(R.id.compass_help_tv_title_point);
		TextView tvTitleInst = (TextView)findViewById(R.id.compass_help_tv_title_instruction);
		TextView tvTitleRefer = (TextView)findViewById(R.id.compass_help_tv_title_reference);
		TextView tvTitleVer = (TextView)findViewById(R.id.compass_help_tv_title_ver);
		
		final TextView tvConPoint = (TextView)findViewById(R.id.compass_help_tv_cont_point);
		final TextView tvConInst = (TextView)findViewById(R.id.compass_help_tv_cont_instruction);
		final TextView tvConRefer = (TextView)findViewById(R.id.compass_help_tv_cont_reference);
		final TextView tvConVer = (TextView)findViewById(R.id.compass_help_tv_cont_ver);


        // Html.fromHtml turns the tagged string resources into styled text; passed as plain
        // strings, the tags would show as literal characters.
        tvConPoint.setText(Html.fromHtml(r.getString(R.string.compass_help_cont_point)));
		tvConInst.setText(Html.fromHtml(r.getString(R.string.compass_help_cont_instruction)));
		tvConRefer.setText(Html.fromHtml(r.getString(R.string.compass_help_cont_reference)));
		tvConVer.setText(Html.fromHtml(r.getString(R.string.compass_help_cont_ver)));
		
		// Rich text
		TextView tvConLink = (TextView) findViewById(R.id.help_act_tv_cont_link);
		TextView tvConPrivate = (TextView) findViewById(R.id.help_act_tv_cont_private);
		tvConLink.setText(Html.fromHtml(r.getString(R.string.help_act_cont_link)));
		tvConPrivate.setText(Html.fromHtml(r.getString(R.string.help_act_cont_private)));
		
	    // set default
	    ViewSetting.controlHelpSubTitleText(ctx,tvTitlePoint,isPoint,R.string.help_title_point);
		ViewSetting.controlHelpSubTitleText(ctx,tvTitleInst,isInst,R.string.help_title_instruction);
		ViewSetting.controlHelpSubTitleText(ctx,tvTitleRefer,isRefer,R.string.help_title_reference);
		ViewSetting.controlHelpSubTitleText(ctx,tvTitleVer,isVer,R.string.help_title_ver);
		ViewSetting.controlHelpVisibility(tvConPoint,isPoint);
		ViewSetting.controlHelpVisibility(tvConInst,isInst);
		ViewSetting.controlHelpVisibility(tvConRefer,isRefer);
		ViewSetting.controlHelpVisibility(tvConVer,isVer);
			
		// make html links clickable
	    tvConLink.setMovementMethod(LinkMovementMethod.getInstance());
	    tvConPrivate.setMovementMethod(LinkMovementMethod.getInstance());
		
		// set up expand function
		tvTitlePoint.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Flip first, then refresh title and body with the new value. The first tap turns
				// false into true, and a second tap turns it back.
				isPoint = !isPoint;
				ViewSetting.controlHelpSubTitleText(ctx,tvTitlePoint,isPoint,R.string.help_title_point);
				ViewSetting.controlHelpVisibility(tvConPoint,isPoint);
			}
		});
		tvTitleInst.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				isInst = !isInst;
				ViewSetting.controlHelpSubTitleText(ctx,tvTitleInst,isInst,R.string.help_title_instruction);
				ViewSetting.controlHelpVisibility(tvConInst,isInst);
			}
		});
		tvTitleRefer.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				isRefer = !isRefer;
				ViewSetting.controlHelpSubTitleText(ctx,tvTitleRefer,isRefer,R.string.help_title_reference);
				ViewSetting.controlHelpVisibility(tvConRefer,isRefer);
			}
		});
		tvTitleVer.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				isVer = !isVer;
				ViewSetting.controlHelpSubTitleText(ctx,tvTitleVer,isVer,R.string.help_title_ver);
				ViewSetting.controlHelpVisibility(tvConVer,isVer);				
			}
		});
    }
}
