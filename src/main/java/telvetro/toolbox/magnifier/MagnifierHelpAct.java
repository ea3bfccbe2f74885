/*
 * Shows the magnifier help screen: four titled sections (point, instruction, reference, version)
 * whose content text comes from HTML string resources, plus link and privacy texts with tappable
 * links. Each section's state is one boolean field. onCreate applies all four flags, each false at
 * start, to the titles and contents through ViewSetting. It then gives each title a click listener
 * that flips that section's flag and applies it again. The flags are plain fields not written to
 * the Bundle, so a recreated activity starts with every section back at false.
 */
package telvetro.toolbox.magnifier;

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

public class MagnifierHelpAct extends Activity {
	/**
	 * Set to this activity in onCreate before the listeners are built, so they can hand it to
	 * ViewSetting.
	 */
	private Context ctx;
	
	/**
	 * One flag per section; each is read at setup and changed only by its own title's listener.
	 */
	private boolean isPoint = false;
	private boolean isInst = false;
	private boolean isRefer = false;
	private boolean isVer = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magnifier_help_act);
		
        ctx = this;
        
		Resources r = getResources();
		
		// Every id must name a TextView in magnifier_help_act; a missing id gives null and the
		// first call on that view throws.
		final TextView tvTitlePoint = (TextView)findViewById(R.id.magnifier_help_tv_title_point);
		final TextView tvTitleInst  = (TextView)findViewById(R.id.magnifier_help_tv_title_instruction);
		final TextView tvTitleRefer = (TextView)findViewById(R.id.magnifier_help_tv_title_reference);
		final TextView tvTitleVer   = (TextView)findViewById(R.id.magnifier_help_tv_title_ver);
		final TextView tvConPoint   = (TextView)findViewById(R.id.magnifier_help_tv_cont_point);
		final TextView tvConInst    = (TextView)findViewById(R.id.magnifier_help_tv_cont_instruction);
		final TextView tvConRefer   = (TextView)findViewById(R.id.magnifier_help_tv_cont_reference);
		final TextView tvConVer     = (TextView)findViewById(R.id.magnifier_help_tv_cont_ver);
		final TextView tvConLink    = (TextView)findViewById(R.id.help_act_tv_cont_link);
		final TextView tvConPrivate = (TextView)findViewById(R.id.help_act_tv_cont_private);

		  // Html.fromHtml turns the markup in each string resource into styled text, so tags show
		  // as formatting and any links become link spans.
		  tvConPoint.setText(Html.fromHtml(r.getString(R.string.magnifier_help_cont_point)));
		   tvConInst.setText(Html.fromHtml(r.getString(R.string.magnifier_help_cont_instruction)));
		  tvConRefer.setText(Html.fromHtml(r.getString(R.string.magnifier_help_cont_reference)));
		    tvConVer.setText(Html.fromHtml(r.getString(R.string.magnifier_help_cont_ver)));
		   tvConLink.setText(Html.fromHtml(r.getString(R.string.help_act_cont_link)));
		tvConPrivate.setText(Html.fromHtml(r.getString(R.string.help_act_cont_private)));
		
		// Applies the starting state, all false, so titles and contents match before the first
		// tap.
		ViewSetting.controlHelpSubTitleText(ctx, tvTitlePoint, isPoint,R.string.help_title_point);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleInst,  isInst, R.string.help_title_instruction);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleRefer, isRefer, R.string.help_title_reference);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleVer, isVer,  R.string.help_title_ver);
		
		ViewSetting.controlHelpVisibility(tvConPoint, isPoint);
		ViewSetting.controlHelpVisibility(tvConInst, isInst);
		ViewSetting.controlHelpVisibility(tvConRefer, isRefer);
		ViewSetting.controlHelpVisibility(tvConVer, isVer);
		
		
		// set url link
		tvConLink.setMovementMethod(LinkMovementMethod.getInstance());
		// Without LinkMovementMethod, links from fromHtml would be drawn but taps on them would do
		// nothing.
		tvConPrivate.setMovementMethod(LinkMovementMethod.getInstance());
		
		tvTitlePoint.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Flip first so both calls below see the new value: a first tap goes from false to
				// true, a second back to false.
				isPoint =!isPoint;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitlePoint, isPoint, R.string.help_title_point);
				ViewSetting.controlHelpVisibility(tvConPoint, isPoint);
			}
		});
		
		tvTitleInst.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				isInst =!isInst;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitleInst, isInst, R.string.help_title_instruction);
				ViewSetting.controlHelpVisibility(tvConInst, isInst);
			}
		});
		
		tvTitleRefer.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				isRefer =!isRefer;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitleRefer, isRefer, R.string.help_title_reference);
				ViewSetting.controlHelpVisibility(tvConRefer, isRefer);
			}
		});
		
		tvTitleVer.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				isVer =!isVer;
				ViewSetting.controlHelpSubTitleText(ctx, tvTitleVer, isVer, R.string.help_title_ver);
				ViewSetting.controlHelpVisibility(tvConVer, isVer);
			}
		});
	}
}
