/*
 * Shows the decibel help screen: four sections that expand and collapse, plus shared link and
 * privacy text. onCreate loads each body from an HTML string resource, then sets every title and
 * body from its flag through ViewSetting. Finally it attaches a listener to each title that
 * toggles the matching flag and re-applies both helper calls. The flags are fields because the
 * listeners outlive onCreate and must share them.
 */
package telvetro.toolbox.decibel.activity;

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

public class DecibelHelpAct extends Activity {
	/**
	 * Stored so the click listeners can pass a Context to the ViewSetting helpers after onCreate
	 * returns.
	 */
	private Context ctx;
	/**
	 * Per-section toggles, all false initially. onCreate does not restore them from the saved
	 * Bundle, so they reset to false whenever the activity is recreated.
	 */
	private boolean isPoint = false;
	private boolean isInst = false;
	private boolean isRefer = false;
	private boolean isVer = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.decibel_help_act);
        ctx = this;
		Resources r = getResources();
		
        TextView tvTitlePoint = (TextView)findViewById(R.id.decibel_help_tv_title_point);
		TextView tvTitleInst = (TextView)findViewById(R.id.decibel_help_tv_title_instruction);
		TextView tvTitleRefer = (TextView)findViewById(R.id.decibel_help_tv_title_reference);
		TextView tvTitleVer = (TextView)findViewById(R.id.decibel_help_tv_title_ver);
		
		final TextView tvConPoint = (TextView)findViewById(R.id.decibel_help_tv_cont_point);
		final TextView tvConInst = (TextView)findViewById(R.id.decibel_help_tv_cont_instruction);
		final TextView tvConRefer = (TextView)findViewById(R.id.decibel_help_tv_cont_reference);
		final TextView tvConVer = (TextView)findViewById(R.id.decibel_help_tv_cont_ver);

        // The string resources contain markup; Html.fromHtml parses it into spans, so the tags
        // show as formatting rather than raw text.
        tvConPoint.setText(Html.fromHtml(r.getString(R.string.decibel_help_cont_point)));
		tvConInst.setText(Html.fromHtml(r.getString(R.string.decibel_help_cont_instruction)));
		tvConRefer.setText(Html.fromHtml(r.getString(R.string.decibel_help_cont_reference)));
		tvConVer.setText(Html.fromHtml(r.getString(R.string.decibel_help_cont_ver)));
		
	    // set default
	    ViewSetting.controlHelpSubTitleText(ctx,tvTitlePoint,isPoint,R.string.help_title_point);
		ViewSetting.controlHelpSubTitleText(ctx,tvTitleInst,isInst,R.string.help_title_instruction);
		ViewSetting.controlHelpSubTitleText(ctx,tvTitleRefer,isRefer,R.string.help_title_reference);
		ViewSetting.controlHelpSubTitleText(ctx,tvTitleVer,isVer,R.string.help_title_ver);
		ViewSetting.controlHelpVisibility(tvConPoint,isPoint);
		ViewSetting.controlHelpVisibility(tvConInst,isInst);
		ViewSetting.controlHelpVisibility(tvConRefer,isRefer);
		ViewSetting.controlHelpVisibility(tvConVer,isVer);
		
		// Rich text
		TextView tvConLink = (TextView)findViewById(R.id.help_act_tv_cont_link);
		TextView tvConPrivate = (TextView)findViewById(R.id.help_act_tv_cont_private);
		tvConLink.setText(Html.fromHtml(r.getString(R.string.help_act_cont_link)));
		tvConPrivate.setText(Html.fromHtml(r.getString(R.string.help_act_cont_private)));
		
		// make html links clickable
	    tvConLink.setMovementMethod(LinkMovementMethod.getInstance());
	    tvConPrivate.setMovementMethod(LinkMovementMethod.getInstance());
			
		// set up expand function
		tvTitlePoint.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The flag must change before the helpers run, because they read the new value;
				// tapping twice returns the section to false.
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
