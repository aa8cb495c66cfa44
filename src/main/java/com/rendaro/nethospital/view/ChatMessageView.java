/*
 * Renders one chat message record into a row layout whose layout resource and voice-icon drawables
 * come from subclasses. The constructor inflates the layout and caches its child views. Setters
 * store click listeners and tip strings, and bind reads those fields each time it fills the row
 * from a Reversion. bind hides every optional part, then uses the sender type either to set the
 * avatar or to show a centered system line. The message type then picks at most one content area,
 * and private helpers parse the JSON content for rich text, recommendation cards, prescriptions
 * and calls.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.Reversion;
import com.rendaro.nethospital.helper.RichTextHelper;
import com.rendaro.nethospital.model.RichTextExtInfo;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.util.DateFormatUtil;

import java.util.List;

public abstract class ChatMessageView extends LinearLayout{

	/**
	 * Called from the base constructor before subclass fields are initialized, so implementations
	 * must return a value that does not depend on subclass instance state.
	 */
	protected abstract int getLayoutId();
	
	/**
	 * Frame animation used as the play icon background while a voice record is playing; bind casts
	 * the background to AnimationDrawable, so the resource must be an animation list.
	 */
	protected abstract int getAnimationDrawableId();
	/**
	 * Static play icon background used whenever the voice record is not playing.
	 */
	protected abstract int getDefaultDrawableId();
		
	private Context context;
	
	private OnClickListener headClickListener;
	private OnClickListener recordImageClickListener;
	private OnClickListener  voiceClickListener;
	private OnClickListener  resendClickListener;
	private OnLongClickListener textLongClickListener;
	/**
	 * Divider text for records that ask for a cutoff line; bind writes it only when non-empty, so
	 * an empty value leaves the divider's current text in place.
	 */
	private String tipsChangedText = "您已更换医生";
	/**
	 * Tip shown above doctor recommendation cards; while empty, the tips row is hidden.
	 */
	private String recommendDoctorTips = "";
	private String recommendDrugTips = "";

	public ChatMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// Attaching to this view makes the inflated tree part of this layout, so bindViews can
		// search from this.
		LayoutInflater.from(context).inflate(getLayoutId(), this, true);
		
		// 绑定界面元素
	    bindViews(this);
	}
	
	/**
	 * Like the other listener setters, this only stores the value; bind attaches it on its next
	 * call, so setting it later does not affect content already bound.
	 */
	public void setOnVoiceClick(OnClickListener l)
	{
		voiceClickListener = l;
	}
	
	public void setOnTextMsgLongClick(OnLongClickListener l)
	{
		textLongClickListener = l;
	}
	
	public void setOnHeadImageClick(OnClickListener l)
	{
		headClickListener = l;
	}
	
	public void setOnRecordImageClick(OnClickListener l)
	{
		recordImageClickListener = l;
	}
	
	public void setOnReSendClick(OnClickListener l)
	{
		resendClickListener = l;
	}
	
	/**
	 * Used only when a record has its cutoff flag set.
	 */
	public void setTipsChanged(String tips)
	{
		tipsChangedText = tips;
	}
	
	public void setTipsRecommendDoctor(String tips){
		this.recommendDoctorTips = tips;
	}
	
	public void setTipsRecommendDrug(String tips){
		this.recommendDrugTips = tips;
	}
	
	// 会话消息内容
	public void bind(Reversion reversion) {
		// 隐藏所有控件
		systemMsgText.setVisibility(View.GONE);
		// Every optional part is reset first so a row bound again to another record keeps nothing
		// shown for the previous one; date, avatar and name are overwritten below instead.
		chatContentText.setVisibility(View.GONE);
		chatImage.setVisibility(View.GONE);
		voiceLayout.setVisibility(View.GONE);
		recommendLayout.setVisibility(View.GONE);
		videoOrEmrLayout.setVisibility(View.GONE);
		cutoffLineView.setVisibility(View.GONE);
		sendingView.setVisibility(View.GONE);
		sendFailView.setVisibility(View.GONE);

		// 设置时间
		dateText.setText(DateFormatUtil.formatTimestamp(reversion.getRequestTime()));

		// 设置用户类型和头像
		String iconUrl = "";
		// Sender types "3", "1" and any other value load an avatar with their own fallback image,
		// while "4" shows only a centered system line. The default label standing before case "4"
		// does not change matching in Java.
		switch(reversion.getType()){
		case "3":
			usernameText.setText("系统消息");
			usernameText.setVisibility(View.VISIBLE);
			userHeadImage.setVisibility(View.VISIBLE);
			// Concatenation converts the icon to a String; a null icon becomes the text "null",
			// which is then passed to loadImage as the URL.
			iconUrl = ""+reversion.getUserIcon();
			// The same drawable is given for both fallback arguments of loadImage.
			new BaseRequest().loadImage(MyApplication.getAppContext(), iconUrl, userHeadImage, R.drawable.ico_xitongtouxiang, R.drawable.ico_xitongtouxiang);
			break;
		case "1":
			usernameText.setText("");
			usernameText.setVisibility(View.GONE);
			userHeadImage.setVisibility(View.VISIBLE);	
			iconUrl = ""+reversion.getUserIcon();
			new BaseRequest().loadImage(MyApplication.getAppContext(), iconUrl, userHeadImage,
					R.drawable.ico_hzysmr,R.drawable.ico_hzysmr );
			break;
		default:
			usernameText.setText("");
			usernameText.setVisibility(View.GONE);
			userHeadImage.setVisibility(View.VISIBLE);
			iconUrl = ""+reversion.getUserIcon();
			new BaseRequest().loadImage(MyApplication.getAppContext(), iconUrl, userHeadImage,
					R.drawable.ico_hzmr,R.drawable.ico_hzmr );
			break;
		case "4":
			systemMsgText.setText(reversion.getRequestContentString());
			systemMsgText.setVisibility(View.VISIBLE);

			usernameText.setText("");
			usernameText.setVisibility(View.GONE);
			userHeadImage.setVisibility(View.GONE);
			// Returning here skips the head click listener, bubble background, content, divider
			// and send-state steps for type "4" notices.
			return;
		}
		
		// Reached by every sender type except "4", which returned above.
		userHeadImage.setOnClickListener(headClickListener);

		// 设置气泡背景（类型 1 和 3 在左侧，其余在右侧）
		if(!"1".equals(reversion.getType()) && !"3".equals(reversion.getType())){
			chatContentText.setBackgroundResource(R.drawable.chatto_bg);
			recommendLayout.setBackgroundResource(R.drawable.chatto_bg);
			videoOrEmrLayout.setBackgroundResource(R.drawable.chatto_bg);
		}else{
			chatContentText.setBackgroundResource(R.drawable.chatfrom_bg);
			recommendLayout.setBackgroundResource(R.drawable.chatfrom_bg);	
			videoOrEmrLayout.setBackgroundResource(R.drawable.chatfrom_bg);	
		}
		
		// 根据类型展现内容
		switch (reversion.getMsgType()) {
		// Plain text; this branch attaches the long-click listener, and the call and prescription
		// branches clear it.
		case "1":
			chatContentText.setVisibility(View.VISIBLE);
			chatContentText.setText(reversion.getRequestContentString() );
			chatContentText.setOnLongClickListener(textLongClickListener);
			break;

		// 图文混排
		case "4":
			// renderRichText makes the text view visible itself and replaces the bubble background
			// chosen above.
			renderRichText(chatContentText, reversion.getRequestContentString());
			break;

		case "2":
			chatImage.setVisibility(View.VISIBLE);
			// The white placeholder stops a previous record's image from remaining while a remote
			// image loads or when the content is empty.
			chatImage.setImageResource(R.color.white);// 显示默认图片
			
			String imageUrl = reversion.getRequestContentString();
			if( !TextUtils.isEmpty(imageUrl) ){
				if(imageUrl.toLowerCase().startsWith("http"))
				{
					new BaseRequest().loadImage(MyApplication.getAppContext(), imageUrl, chatImage, 0, 0); 
				}
				else
				{
					// Decodes the file synchronously on the calling thread.
					Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
					chatImage.setImageBitmap(bitmap);
					// Only the local-file branch stores the path as the view's tag.
					chatImage.setTag(imageUrl);
				}
			}
			chatImage.setOnClickListener(recordImageClickListener);
			break;

		case "3":
			voiceLayout.setVisibility(View.VISIBLE);
			// The duration is followed by two apostrophes; for example, a duration of 12 displays
			// as 12''.
			voiceTimeText.setText(String.format("%s''", reversion.getAudioDuration()));
			voiceBackgroundLayout.setOnClickListener(voiceClickListener);
			if (reversion.isDownloading()) {
				voiceDownloadingImage.setVisibility(View.VISIBLE);
				// The downloading icon's drawable must be an AnimationDrawable for this cast; the
				// stop in the else branch halts an animation started when the row was last bound
				// to a downloading record.
				AnimationDrawable animationDrawable = (AnimationDrawable) voiceDownloadingImage.getDrawable();
				animationDrawable.start();
			} else {
				AnimationDrawable animationDrawable = (AnimationDrawable) voiceDownloadingImage.getDrawable();
				animationDrawable.stop();
				voiceDownloadingImage.setVisibility(View.GONE);
			}
			if (reversion.isPlaying())
			{
				// The background is replaced before it is read, so the cast sees the subclass
				// animation rather than the static icon.
				voicePlayImage.setBackgroundResource(getAnimationDrawableId());
				AnimationDrawable animationDrawable = (AnimationDrawable) voicePlayImage.getBackground();
				animationDrawable.start();
			}
			else{
				voicePlayImage.setBackgroundResource(getDefaultDrawableId());
			}

			// "0" marks an unread voice record; any other value, including null, hides the dot
			// because equals is called on the literal.
			if( "0".equals(reversion.getReadStatus()) ){
				voiceDotImage.setVisibility(View.VISIBLE);
			}else{
				voiceDotImage.setVisibility( View.GONE );
			}

			break;

		// The card helper clears its own fields before parsing, so a failed parse shows an empty
		// card.
		case "5":
			recommendLayout.setVisibility(View.VISIBLE);
			// 推荐卡片
			renderRecommendCard(reversion.getRequestContentString());
			break;

		// The call and prescription types share one layout; both blank the hidden text view and
		// drop its long-click listener, and the call branch also drops its click listener.
		case "7":
			videoOrEmrLayout.setVisibility(View.VISIBLE);
			chatContentText.setText("");
			chatContentText.setOnLongClickListener(null);
			bindEmr(reversion.getRequestContentString());
			break;

		case "6":
			videoOrEmrLayout.setVisibility(View.VISIBLE);
			chatContentText.setText("");
			chatContentText.setOnClickListener(null);
			chatContentText.setOnLongClickListener(null);
			bindVideo(reversion.getRequestContentString());
			break;

		// Unknown message types show no content area, only the date, avatar and send state.
		default:
			break;
		 } 

		// 显示分隔线及其提示语
		if(reversion.isShowCutoffLine()){
			// An empty tip keeps whatever text the divider already shows.
			if(!TextUtils.isEmpty(tipsChangedText)){
				cutoffText.setText(tipsChangedText);
			}
			cutoffLineView.setVisibility(View.VISIBLE);
		}
		// 发送中和发送失败
		if(reversion.isSending()){
			sendingView.setVisibility(View.VISIBLE);
		}
		// Checked independently of the sending flag, so both indicators can be visible together;
		// tapping the failure icon runs the resend listener.
		if(reversion.isSendfail()){
			sendFailView.setVisibility(View.VISIBLE);
			sendFailView.setOnClickListener(resendClickListener);
		}
		
	}

	/*
	 * 渲染图文混排消息
	 */
	private void renderRichText(TextView textView, String requestContent) {
		// 设置背景色
		textView.setVisibility(View.VISIBLE);
		// A flat white background replaces the bubble drawable that bind set before choosing the
		// content branch.
		textView.setBackgroundColor(Color.WHITE);
		// Clearing first means every early return below leaves the view empty rather than showing
		// a previous record's text.
		textView.setText("");
		
		Reversion.ChatMsgTypeRiceText riceText = (Reversion.ChatMsgTypeRiceText) new BaseRequest().parseJson(requestContent,
				Reversion.ChatMsgTypeRiceText.class);
		
		// Rendering happens only when the JSON parses and has both content and at least one ext
		// info entry. Content without ext info is shown as plain text; otherwise the view stays
		// visible and empty.
		if( riceText == null ){
			return;
		}
		String content = riceText.getContent();
		if( TextUtils.isEmpty( content )){
			return;
		}
		List<RichTextExtInfo> extInfo = riceText.getExtInfo();
		if( extInfo==null || extInfo.isEmpty() ){
			textView.setText(content);
			return;
		}

		// RichTextHelper receives the raw content together with the ext info entries and applies
		// them to the text view.
		RichTextHelper richTextHelper = new RichTextHelper(context, textView, content, extInfo);
		richTextHelper.applyRichText();
	}

	/*
	 * 推荐卡片（医生卡片，药品卡片）
	 */
	private void renderRecommendCard(String requestContent) {
		// Every card field and the click listener are cleared first, so a failed parse or short
		// content leaves nothing from a previous card.
		recommendCardTipsText.setText("");
		recommendCardImage.setImageBitmap(null);
		recommendCardTitleText.setText("");
		recommendCardText1.setText("");
		recommendCardText2.setText("");
		recommendLayout.setOnClickListener(null);
		
		Reversion.ChatMsgTypeCard card = (Reversion.ChatMsgTypeCard) new BaseRequest().parseJson(requestContent,
				Reversion.ChatMsgTypeCard.class);
		
		if(card == null){
			return;
		}
		
		// 设置提示语
		String resid = card.getExtInfo().getJumpType();
		// Only doctor cards get a fallback image resource; other jump types pass 0 to loadImage.
		int imageResid = 0;
		// The jump type decides which tip string applies; an empty tip or an unknown type hides
		// the tips row.
		if("doctorDetail".equals(resid)){
			imageResid = R.drawable.ico_hzysmr;
			if(TextUtils.isEmpty(recommendDoctorTips)){
				recommendCardTipsLayout.setVisibility(View.GONE);
			}else{
				recommendCardTipsText.setText(recommendDoctorTips);
				recommendCardTipsLayout.setVisibility(View.VISIBLE);
			}
		}else if("medicineDetail".equals(resid)){
			if(TextUtils.isEmpty(recommendDrugTips)){
				recommendCardTipsLayout.setVisibility(View.GONE);
			}else{
				recommendCardTipsText.setText(recommendDrugTips);
				recommendCardTipsLayout.setVisibility(View.VISIBLE);
			}
		}else{
			recommendCardTipsLayout.setVisibility(View.GONE);
		}

		// 设置图片
		new BaseRequest().loadImage(getContext(), card.getImgUrl(), recommendCardImage, imageResid, imageResid);
		
		// 设置文字
		List<String> contents = card.getContent();
		// Entries fill by index: the first is the title, the second and third are the detail
		// lines, and any further entries are ignored. For example, two entries set the title and
		// first line, while the second line stays empty from the reset.
		int contentCount = contents.size();
		if(contentCount > 2){
			recommendCardText2.setText(contents.get(2));
		}
		if(contentCount > 1){
			recommendCardText1.setText(contents.get(1));
		}
		if(contentCount > 0){
			recommendCardTitleText.setText(contents.get(0));
		}
		
		// 设置点击事件(跳转）
		recommendLayout.setOnClickListener(
				RichTextHelper.createClickListener(getContext(),	card.getExtInfo()));
	}

	/*
	 * 视频通话
	 */
	private void bindVideo(String content) {
		// The content string is shown as the title without JSON parsing, and the detail line is
		// hidden.
		videoOrEmrImage.setImageResource(R.drawable.ico_shipintonghua);
		videoOrEmrTitleText.setText(content);
		videoOrEmrDetailText.setText("");
		videoOrEmrDetailText.setVisibility(View.GONE);
	}

	/*
	 * 电子处方
	 */
	private void bindEmr(String requestContent) {
		// The title is cleared and the detail line shown before parsing, so content that fails to
		// parse leaves the prescription icon with empty texts.
		videoOrEmrImage.setImageResource(R.drawable.ico_dianzichuf);
		videoOrEmrTitleText.setText("");
		videoOrEmrDetailText.setText("");
		videoOrEmrDetailText.setVisibility(View.VISIBLE);
		
		Reversion.ChatMsgTypeEMR emr = (Reversion.ChatMsgTypeEMR) new BaseRequest().parseJson(requestContent,
				Reversion.ChatMsgTypeEMR.class);
		if( emr == null ){
			return;
		}
		videoOrEmrTitleText.setText(emr.getTitle());

		// The detail line is rendered by RichTextHelper from the parsed content and ext info.
		RichTextHelper richTextHelper = new RichTextHelper(getContext(), videoOrEmrDetailText,
				emr.getContent(),
				emr.getExtInfo());
		richTextHelper.applyRichText();
	}
	
	/**
	 * Package-private view fields, filled once by bindViews and reused on every bind.
	 */
	TextView dateText; // 时间
	TextView systemMsgText; // 系统消息
	TextView usernameText; // 用户名
	ImageView userHeadImage; // 用户头像
	TextView chatContentText; // 文字消息
	ImageView chatImage; // 图片
	LinearLayout voiceLayout; // 语音
	ImageView voiceDotImage;
	ImageView voiceDownloadingImage;
	TextView voiceTimeText;
	LinearLayout voiceBackgroundLayout;
	ImageView voicePlayImage;
	// 推荐卡片
	private ViewGroup recommendLayout;
	private ViewGroup recommendCardTipsLayout;
	private TextView recommendCardTipsText;
	private ImageView recommendCardImage;
	private TextView recommendCardTitleText;
	private TextView recommendCardText1;
	private TextView recommendCardText2;
	// 视频通话或电子处方
	private ViewGroup videoOrEmrLayout;
	private ImageView videoOrEmrImage;
	private TextView videoOrEmrTitleText;
	private TextView videoOrEmrDetailText;
	// 分隔线
	View cutoffLineView;
	private TextView cutoffText;
	// 发送中，发送失败
	View sendingView;
	View sendFailView;

	/**
	 * Looks each child up once in the inflated tree; findViewById returns null for an id absent
	 * from the subclass layout, and bind then fails on first use of that field.
	 */
	private void bindViews(View view) {
		dateText = (TextView) view
				.findViewById(R.id.tv_netconsultdetails_date);
		systemMsgText = (TextView) ViewUtils.findView(view,
				R.id.tv_netconsultdetails_system_msg);
		usernameText = (TextView) view
				.findViewById(R.id.tv_netconsultdetails_username);
		userHeadImage = (ImageView) view
				.findViewById(R.id.iv_netconsultdetails_userhead);
		chatContentText = (TextView) view
				.findViewById(R.id.tv_netconsultdetails_chatcontent);
		chatImage = (ImageView) view
				.findViewById(R.id.iv_netconsultdetails_image);
		voiceLayout = (LinearLayout) view
				.findViewById(R.id.ll_netconsultdetails_voice);
		voiceDotImage = (ImageView) view
				.findViewById(R.id.iv_netconsultdetails_voice_xiaodian);
		voiceDownloadingImage = (ImageView) view
				.findViewById(R.id.iv_netconsultdetails_voice_downloading);
		voiceTimeText = (TextView) view
				.findViewById(R.id.tv_netconsultdetails_voice_time);
		voiceBackgroundLayout = (LinearLayout) view
				.findViewById(R.id.ll_netconsultdetails_voice_background);
		voicePlayImage = (ImageView) view
				.findViewById(R.id.iv_netconsultdetails_voice_play);
		recommendLayout = (ViewGroup) view
				.findViewById(R.id.ll_netconsultdetails_recommend);
		recommendCardTipsLayout = (ViewGroup) view.findViewById(
				R.id.layout_chat_record_recommend_card_tips);
		recommendCardTipsText = (TextView) view.findViewById(
				R.id.tv_chat_record_recommend_card_tips);
		recommendCardImage = (ImageView) view.
				findViewById(R.id.iv_chat_record_recommend_card_img);
		recommendCardTitleText = (TextView) view
				.findViewById(R.id.tv_chat_record_recommend_card_text0);
		recommendCardText1 = (TextView) view
				.findViewById(R.id.tv_chat_record_recommend_card_text1);
		recommendCardText2 = (TextView) view
				.findViewById(R.id.tv_chat_record_recommend_card_text2);
		videoOrEmrLayout = (ViewGroup) ViewUtils.findView(view,
				R.id.ll_netconsultdetails_msgtype_video_or_emr);
		videoOrEmrImage = (ImageView) ViewUtils.findView(view,
				R.id.iv_chat_record_msgtype_video_or_emr);
		videoOrEmrTitleText = (TextView) ViewUtils.findView(view,
				R.id.tv_chat_record_msgtype_video_or_emr_text0);
		videoOrEmrDetailText = (TextView) ViewUtils.findView(view,
				R.id.tv_chat_record_msgtype_video_or_emr_text1);
		cutoffLineView = view
				.findViewById(R.id.ll_netconsultdetails_cutoffline);
		cutoffText = (TextView) view
				.findViewById(R.id.tv_netconsultdetails_cutoffline);
		sendingView = view.findViewById(R.id.iv_netconsultdetails_voice_sending);
		sendFailView = view.findViewById(R.id.iv_netconsultdetails_voice_sendfail);
	}
}
