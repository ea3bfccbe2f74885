/*
 * Shows the metronome help screen in four sections (point, instruction, reference, version), each
 * a title view over a content view filled from an HTML string resource, plus link and privacy
 * texts. A boolean field per section is the only state. onCreate passes each flag, false at start,
 * with its title and content to ViewSetting. It then wires a listener per title that inverts the
 * flag and passes it again. The flags live only in the object, so after recreation every section
 * starts at false again.
 */
package telvetro.toolbox.metronome;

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

public class MetronomeHelpAct extends Activity {
	/**
	 * Assigned in onCreate and read by the listeners, which need a Context for ViewSetting.
	 */
	private Context ctx;
	
	/**
	 * Section flags, all false until their title is tapped; nothing but the matching listener
	 * writes them.
	 */
	private boolean isPoint = false;
	private boolean isInst = false;
	private boolean isRefer = false;
	private boolean isVer = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.metronome_help_act);
		
        ctx = this;
        
		Resources r = getResources();
		
		// The casts need each id to be a TextView in metronome_help_act; the last two ids are the
		// same ones the magnifier help screen reads.
		final TextView tvTitlePoint = (TextView)findViewById(R.id.metronome_help_tv_title_point);
		final TextView tvTitleInst  = (TextView)findViewById(R.id.metronome_help_tv_title_instruction);
		final TextView tvTitleRefer = (TextView)findViewById(R.id.metronome_help_tv_title_reference);
		final TextView tvTitleVer   = (TextView)findViewById(R.id.metronome_help_tv_title_ver);
		final TextView tvConPoint   = (TextView)findViewById(R.id.metronome_help_tv_cont_point);
		final TextView tvConInst    = (TextView)findViewById(R.id.metronome_help_tv_cont_instruction);
		final TextView tvConRefer   = (TextView)findViewById(R.id.metronome_help_tv_cont_reference);
		final TextView tvConVer     = (TextView)findViewById(R.id.metronome_help_tv_cont_ver);
		
		final TextView tvConLink    = (TextView)findViewById(R.id.help_act_tv_cont_link);
		final TextView tvConPrivate = (TextView)findViewById(R.id.help_act_tv_cont_private);
		
		// Each content string is parsed as HTML, so markup in the resource becomes spans instead
		// of visible tags.
		tvConPoint.setText(Html.fromHtml(r.getString(R.string.metronome_help_cont_point)));
		tvConInst.setText(Html.fromHtml(r.getString(R.string.metronome_help_cont_instruction)));
		tvConRefer.setText(Html.fromHtml(r.getString(R.string.metronome_help_cont_reference)));
		tvConVer.setText(Html.fromHtml(r.getString(R.string.metronome_help_cont_ver)));
		
		tvConLink.setText(Html.fromHtml(r.getString(R.string.help_act_cont_link)));
		tvConPrivate.setText(Html.fromHtml(r.getString(R.string.help_act_cont_private)));
		
		// Runs the same helper calls the listeners use, with the initial false flags, so the first
		// screen matches a never-tapped state.
		ViewSetting.controlHelpSubTitleText(ctx, tvTitlePoint, isPoint,  R.string.help_title_point);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleInst,  isInst,   R.string.help_title_instruction);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleRefer, isRefer,  R.string.help_title_reference);
		ViewSetting.controlHelpSubTitleText(ctx, tvTitleVer,   isVer,    R.string.help_title_ver);
		
		ViewSetting.controlHelpVisibility(tvConPoint, isPoint);
		ViewSetting.controlHelpVisibility(tvConInst,  isInst);
		ViewSetting.controlHelpVisibility(tvConRefer, isRefer);
		ViewSetting.controlHelpVisibility(tvConVer,   isVer);
		
		// Makes link spans in these two views respond to taps; setText alone only draws them.
		tvConLink.setMovementMethod(LinkMovementMethod.getInstance());
		tvConPrivate.setMovementMethod(LinkMovementMethod.getInstance());
		
		// set onClick event
		tvTitlePoint.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Inverting before the helper calls keeps title and content on the same value; two
				// taps return the section to false.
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
