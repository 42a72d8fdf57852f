/*
 * Resolves three ad-choice URLs (icon, logo, privacy) for a campaign, shows the icon URL as this
 * view's image, and on click passes the campaign and a listener to af_2.a. Only setCampaign fills
 * the campaign and the URL fields, so a click before it passes a null campaign. Each URL prefers
 * the campaign's own data and falls back to the config from d_2.a().b(...).
 */
package com.mbridge.msdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mbridge.msdk.c.c_2;
import com.mbridge.msdk.c.d_2;
import com.mbridge.msdk.foundation.controller.b_2;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.tools.af_2;
import com.mbridge.msdk.out.Campaign;

public class MBAdChoice extends MBImageView {
   /**
    * Kept to gate the icon fetch at the end of setCampaign.
    */
   private final Context context;
   private CampaignEx campaign;
   private com.mbridge.msdk.foundation.c.a_2 feedbackListener;
   /**
    * The URL fields start empty, and setCampaign tests them with TextUtils.isEmpty, so an empty
    * string counts as not found.
    */
   private String iconUrl = "";
   private String logoUrl = "";
   private String privacyUrl = "";

   public MBAdChoice(Context context){
      super(context);
      this.context = context;
      this.setupView();
   }

   public MBAdChoice(Context context, AttributeSet attrs){
      super(context, attrs);
      this.context = context;
      this.setupView();
   }

   public MBAdChoice(Context context, AttributeSet attrs, int defStyle){
      super(context, attrs, defStyle);
      this.context = context;
      this.setupView();
   }

   /**
    * Shared by all three constructors; being clickable lets taps reach performClick.
    */
   private void setupView(){
      this.setScaleType(ImageView.ScaleType.FIT_CENTER);
      this.setClickable(true);
   }

   @Override
   public boolean performClick(){
      // A no-op listener is created lazily so af_2.a never receives a null listener;
      // setFeedbackDialogEventListener replaces it.
      if(this.feedbackListener == null){
         this.feedbackListener = new com.mbridge.msdk.foundation.c.a_2() {
            @Override
            public final void a(){
            }

            @Override
            public final void b(){
            }

            @Override
            public final void a(String str){
            }
         };
      }

      af_2.a(this.campaign, this.feedbackListener, 4, "");
      return true;
   }

   public void setFeedbackDialogEventListener(com.mbridge.msdk.foundation.c.a_2 listener){
      this.feedbackListener = listener;
   }

   public void setCampaign(Campaign campaign){
      // Any other Campaign type clears the stored campaign and returns early, leaving the URL
      // fields and image as they were.
      if(campaign instanceof CampaignEx){
         this.campaign = (CampaignEx)campaign;
      } else {
         this.campaign = null;
         return;
      }

      // The config may be null; each fallback below checks it before use.
      c_2 adChoiceConfig = d_2.a().b(b_2.d().h());
      boolean configSuccess;
      // Privacy URL falls back from the campaign to its ad choice info, then the config, then the default
      if(this.campaign != null){
         this.privacyUrl = this.campaign.getPrivacyUrl();
         if(TextUtils.isEmpty(this.privacyUrl)){
            CampaignEx.a_2 adChoiceInfo = this.campaign.getAdchoice();
            if(adChoiceInfo != null){
               this.privacyUrl = adChoiceInfo.d();
            }

            if(TextUtils.isEmpty(this.privacyUrl) && adChoiceConfig != null){
               this.privacyUrl = adChoiceConfig.al();
            }

            if(TextUtils.isEmpty(this.privacyUrl)){
               this.privacyUrl = com.mbridge.msdk.foundation.same.net.f.d_2.a().j;
            }
         }
      } else if(adChoiceConfig != null){
         this.privacyUrl = adChoiceConfig.al();
      }

      // The icon URL comes from the ad choice info, then from the config's aj() if that is empty.
      if(this.campaign != null){
         CampaignEx.a_2 adChoiceInfo = this.campaign.getAdchoice();
         if(adChoiceInfo != null){
            this.iconUrl = adChoiceInfo.e();
         }

         if(TextUtils.isEmpty(this.iconUrl) && adChoiceConfig != null){
            this.iconUrl = adChoiceConfig.aj();
         }
      } else if(adChoiceConfig != null){
         this.iconUrl = adChoiceConfig.aj();
      }

      // The logo URL follows the same order, ending at the config's ak().
      if(this.campaign != null){
         CampaignEx.a_2 adChoiceInfo = this.campaign.getAdchoice();
         if(adChoiceInfo != null){
            this.logoUrl = adChoiceInfo.f();
         }

         if(TextUtils.isEmpty(this.logoUrl) && adChoiceConfig != null){
            this.logoUrl = adChoiceConfig.ak();
         }
      } else if(adChoiceConfig != null){
         this.logoUrl = adChoiceConfig.ak();
      }

      // All three URLs must be non-empty; an icon and a logo with no privacy URL, for example,
      // gives false.
      if(!TextUtils.isEmpty(this.iconUrl) && !TextUtils.isEmpty(this.privacyUrl) && !TextUtils.isEmpty(this.logoUrl)){
         configSuccess = true;
      } else {
         configSuccess = false;
      }

      // The image URL is set even when empty, but the fetch with an MBAdChoice$1 callback runs
      // only when all three URLs were found and context is set.
      this.setImageUrl(this.iconUrl);
      if(configSuccess && this.context != null){
         com.mbridge.msdk.foundation.same.c.b_2.a(b_2.d().g()).a(this.iconUrl, new MBAdChoice$1(this));
      }

   }
}
