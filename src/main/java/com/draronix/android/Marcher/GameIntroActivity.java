/*
 * Fills the instructions screen's text views with styled copy. Each view is looked up and filled
 * only if the layout provides it. Body paragraphs use size 14, and captions use
 * Constant.TEXT_SIZE_GAME_INTRO_CAPTION. Where one view mixes styles, a base typeface is set on
 * the view and SpannableString pieces that override it for part of the text are appended.
 */
package com.draronix.android.Marcher;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.draronix.android.Marcher.Util.Constant;
import com.draronix.android.Marcher.Util.CustomTypefaceSpan;

public class GameIntroActivity extends BaseScreen {
	
	private TextView tvCaption5, tvCaption6, tvCaption7, tvIntro1, tvIntro2, tvIntro3, tvIntro4;
	
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_intro_layout);
		initializeHeaderLayoutReferences(this);
		initializeActivity();
	}
	
	private void initializeActivity()	{
		tvPageTitle.setText(getString(R.string.instructions).toUpperCase());
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scaledDensity = dm.scaledDensity;

		/*Reference to the TextView for objective statement*/ 
		tvIntro1 = (TextView)findViewById(R.id.tvIntro1);
		// Each null check lets a layout leave out this view without a crash.
		if (tvIntro1 != null)	{
			tvIntro1.setTypeface(knulMedium);
			// The one-argument setTextSize takes scaled-pixel units, so the size follows the
			// user's font scale.
			tvIntro1.setTextSize(14.0f);
			SpannableString objective = new SpannableString(getString(R.string.objective));
			// The span covers the whole objective label, so only that label is extra bold. Text
			// appended later falls back to the view's knulMedium typeface.
			objective.setSpan(new CustomTypefaceSpan("", knulExtraBold), 0, objective.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvIntro1.setText(objective);
			// append keeps the spans already in the text, so the spaces have to be added
			// separately between the pieces.
			tvIntro1.append(" ");
			tvIntro1.append(getString(R.string.game_intro_1_part1));
			tvIntro1.append(" ");
			SpannableString real_world_underline = new SpannableString(getString(R.string.real_world));
			// Only the real-world phrase is underlined, because the span ends at that string's
			// length.
			real_world_underline.setSpan(new UnderlineSpan(), 0, real_world_underline.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvIntro1.append(real_world_underline);
			tvIntro1.append(" ");
			tvIntro1.append(getString(R.string.game_intro_1_part2));
		}
		
		/*Reference to the TextView for first paragraph statement*/ 
		tvIntro2 = (TextView)findViewById(R.id.tvIntro2);
		if (tvIntro2 != null)	{
			tvIntro2.setTypeface(knulMedium);
			tvIntro2.setTextSize(14.0f);
			tvIntro2.setText(getString(R.string.game_intro_2));
		}
		
		/*Reference to the TextView for bold paragraph statement*/ 
		tvIntro3 = (TextView)findViewById(R.id.tvIntro3);
		if (tvIntro3 != null)	{
			tvIntro3.setTypeface(knulBold);
			tvIntro3.setTextSize(14.0f);
			tvIntro3.setText(getString(R.string.decrypting_segment));
		}
		
		/*Reference to the TextView for second paragraph statement*/ 
		tvIntro4 = (TextView)findViewById(R.id.tvIntro4);
		if (tvIntro4 != null)	{
			tvIntro4.setTypeface(knulMedium);
			tvIntro4.setTextSize(14.0f);
			tvIntro4.setText(getString(R.string.game_intro_3));
		}
		
		/*Reference to the TextView for first stealth caption*/
		tvCaption5 = (TextView)findViewById(R.id.tvCaption5);
		if (tvCaption5 != null)	{
			tvCaption5.setTypeface(knulBold);
			tvCaption5.setTextSize(Constant.TEXT_SIZE_GAME_INTRO_CAPTION);
			tvCaption5.setText(getString(R.string.game_intro_stealth_fully));
		}
		
		/*Reference to the TextView for second stealth caption*/
		tvCaption6 = (TextView)findViewById(R.id.tvCaption6);
		if (tvCaption6 != null)	{
			tvCaption6.setTypeface(knulBold);
			tvCaption6.setTextSize(Constant.TEXT_SIZE_GAME_INTRO_CAPTION);
			tvCaption6.setText(getString(R.string.game_intro_stealth_active));
		}
		
		/*Reference to the TextView for third stealth caption*/
		tvCaption7 = (TextView)findViewById(R.id.tvCaption7);
		if (tvCaption7 != null)	{
			tvCaption7.setTypeface(knulBold);
			tvCaption7.setTextSize(Constant.TEXT_SIZE_GAME_INTRO_CAPTION);
			tvCaption7.setText(getString(R.string.game_intro_stealth_charging));
			SpannableString disableStealth = new SpannableString(getString(R.string.game_intro_stealth_disable));
			// The disable text is appended right after the charging caption with no space. It is
			// drawn in medium weight against the caption's bold typeface.
			disableStealth.setSpan(new CustomTypefaceSpan("", knulMedium), 0, disableStealth.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvCaption7.append(disableStealth);
		}
	}
}
