/*
 * Fetches one banner ad from a server and shows it as a custom view group. The constructor sizes
 * the ad, builds the request parameters and starts an AdFetchTask thread. That thread posts an XML
 * request to agent1 (or agent1test in test mode) and parses the reply into retAdBean. It then
 * loads the picture as a Bitmap or a GIF stream, signals code 0 and posts a display report to
 * agent2. handlerMsgs builds and fills the child views for code 0, and onMeasure and onLayout give
 * the view no size until those children exist. retAdBean, bitmap and gifStream are written by the
 * fetch thread and read later by handlerMsgs and the layout methods.
 */
package com.jalnotra.adfill.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotra.adfill.widget.GifView;
import com.jalnotra.adfill.obj.AdFillParams;
import com.jalnotra.adfill.obj.RetAdBean;
import com.jalnotra.adfill.util.AdViewUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class KyAdView extends KyAdBaseView {

	static final String TAG = "AdViewAd";
	
	private ReportTask mClientReport;
	
	private String appId = null; //媒体ID
	private String address = null; //服务器地址
	
	private int topPadding = 0;
	private AdFillParams applyAdBean = null;

	private String agent1 = null;
	String agent2 = null;
    
	private String agent1test = null;
	
	RetAdBean retAdBean = null;
		
	private String responseText = null;
	private String requestXml = null;
	private String xmlContent = null;
	
	private Bitmap bitmap = null;
			
    ImageView adImage = null;
    
    TextView adText = null;
    
    TextView logoText = null;
        
	private int screenWidth = 0;
	private int screenHeight = 0;
        
	private Thread mThread = null;
		
	private GifView gifView = null; 
	private InputStream gifStream = null;
		
	private Thread mReportThread = null;
	
	Context context;

	private int backGroundColor;

	private int textColor;

	private String logo;
	
	/**
	 * Replaced in the constructor by AdViewUtils.getImei and written as the keyDev element of
	 * every report that getBuffer builds.
	 */
	public String keyDev = new String("000000000000000");
	
	/**
	 * The order matters here: appId and address must be stored before initApplyBean, which reads
	 * both, and the fetch thread starts last so it sees applyAdBean and the endpoint URLs already
	 * built.
	 */
	public KyAdView(Context context, String appId, String address, int reportType, int backGroundColor, int textColor, String logo, boolean isTestMode) {

		super(context);
		// A static field, so every KyAdView shares the flag from whichever instance was
		// constructed last.
		KyAdBaseView.isTestMode = isTestMode;
		this.context = context;
		this.appId = appId;
		this.address = address;
		this.keyDev = AdViewUtils.getImei(context);
		this.backGroundColor = backGroundColor;

		this.textColor = textColor;
		initAd(context, logo);
		this.logo = logo;
		initApplyBean(reportType, 0, 0, isTestMode);
		
		this.mThread = new Thread(new AdFetchTask(context));
		this.mThread.start();
	}

	private String clickReport(int reportType, int display, int click) {
		return getBuffer(reportType, display, click);
	}
	
	/**
	 * Each call builds a fresh ReportTask on a new thread; the two fields hold only the latest
	 * one. retAdBean must already be set, since getBuffer reads its ad id.
	 */
	final void clickServer(int reportType, int display, int click, String urlDescription) {
		String clBuf = clickReport(reportType, display, click);
		this.mClientReport = new ReportTask(urlDescription, clBuf);
		this.mReportThread = new Thread(this.mClientReport);
		this.mReportThread.start();
	}

	/**
	 * Serializes a report as an application element with the children idApp, idAd, system,
	 * reportType, click, display and keyDev, in that order. For example, the fetch task's
	 * getBuffer(0, 1, 0) gives reportType 0, display 1 and click 0. Any serializer failure is
	 * rethrown as a RuntimeException.
	 */
	private String getBuffer(int reportType, int display, int click) {
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		String s = null;
		try {
			serializer.setOutput(stringWriter);

			// <begin><application>
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.startTag("", "application");

			writeText(serializer, "idApp", this.applyAdBean.getAppId());
			writeText(serializer, "idAd", this.retAdBean.getIdAd());
			writeText(serializer, "system",
					String.valueOf(this.applyAdBean.getSystem()));
			writeText(serializer, "reportType", String.valueOf(reportType));
			writeText(serializer, "click", String.valueOf(click));
			writeText(serializer, "display", String.valueOf(display));
			writeText(serializer, "keyDev", keyDev);
			
			// <end><application>
			serializer.endTag("", "application");
			serializer.endDocument();

			s = stringWriter.toString();
		} catch (Exception e) {
			
			throw new RuntimeException(e);
		}

		return s;
	}
	
	/**
	 * An appId passed to the constructor wins; otherwise the APP_ID entry of the application's
	 * manifest meta-data is used. If the package lookup fails, the result is null.
	 */
	private String getSysId(Context context) {

		String applicationId = null;
		if (this.appId != null) {
			applicationId = this.appId;
		} else {
			ApplicationInfo appInfo = null;
			try {
				appInfo = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				applicationId = appInfo.metaData.getString("APP_ID");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
		return applicationId;
	}
	
	/**
	 * A positive AdViewUtils.getAdWidth() means a configured ad size, which is converted with the
	 * display density; otherwise the full screen size in pixels is the target.
	 */
	private void initAd(Context ctx, String logo) {

		// get screen params
		DisplayMetrics dm = ctx.getApplicationContext().getResources().getDisplayMetrics();

		if (AdViewUtils.getAdWidth() > 0) {
			this.screenWidth = AdViewUtils.getAdWidth();
			this.screenHeight = AdViewUtils.getAdHeight();
			this.screenHeight = AdViewUtils.convertToScreenPixels(
					this.screenHeight, dm.density);
			this.screenWidth = AdViewUtils.convertToScreenPixels(
					this.screenWidth, dm.density);
		} else {
			this.screenWidth = dm.widthPixels;
			this.screenHeight = dm.heightPixels;
		}
	}
	
    /**
     * Matches ".gif" anywhere in the picture URL, so a name such as "x.gif?v=2" also counts as a
     * GIF.
     */
    private boolean isGif(RetAdBean retAdBean) {
		
		return retAdBean != null && retAdBean.getAdShowPic().contains(".gif");
	}
	
	/**
	 * A configured ad size returns screenHeight. Otherwise an EXACTLY spec keeps its size, and any
	 * other mode picks by screen size: 1080x1920 or 480x800 gives 75, 320x480 gives 50, 240x320
	 * gives 38, and anything smaller falls back to 50.
	 */
	private int measureHeight(int measureSpec) {
    	
    	View childView = getChildAt(0);
		childView.measure(screenWidth, screenHeight);
		int result = 0;
		if (AdViewUtils.getAdWidth() > 0) {
			result = this.screenHeight;

		} else {
			int specMode = MeasureSpec.getMode(measureSpec);
			int specHeight = MeasureSpec.getSize(measureSpec);
			result = specHeight;

			// without an exact size, pick a height by screen size
			if (specMode != MeasureSpec.EXACTLY) {
				if (this.screenHeight >= 800 || screenWidth >= 800) {
					result = 75;
				} else if (this.screenHeight >= 480 || screenWidth >= 480) {
					result = 50;
				} else if (this.screenHeight >= 320) {
					result = 38;
				} else {
					result = 50;
				}
			}
		}
		
		return result; 
    }
	
	/**
	 * Without an exact spec, the width is the image width plus the text width plus horizontal
	 * padding plus 2, capped at screenWidth and, for AT_MOST, at the spec size. For example, 200 +
	 * 300 + 0 + 2 = 502 becomes 480 on a 480-pixel screen, or 400 under AT_MOST 400. At least two
	 * children must exist.
	 */
	private int measureWidth(int measureSpec) {
		
		View imageView = getChildAt(0);
		imageView.measure(this.screenWidth, this.screenHeight);

		View textView = getChildAt(1);
		textView.measure(this.screenWidth, this.screenHeight);

		int result = 0;

		if (AdViewUtils.getAdWidth() > 0) {
			result = this.screenWidth;
		} else {
			int specMode = MeasureSpec.getMode(measureSpec);
			int specWidth = MeasureSpec.getSize(measureSpec);
			result = specWidth;

			if (specMode != MeasureSpec.EXACTLY) {
				result = imageView.getMeasuredWidth()
						+ textView.getMeasuredWidth() + getPaddingLeft()
						+ getPaddingRight() + 2;
				if (result > this.screenWidth) {
					result = this.screenWidth;
				}
				if (specMode == MeasureSpec.AT_MOST) {
					result = Math.min(result, specWidth);
				}
			}
		}
		return result;
		
	}
	
	/**
	 * A null text becomes an element with empty text, so the tag still appears. Serializer
	 * exceptions are caught here and not passed on.
	 */
	private void writeText(XmlSerializer xmlSerializer, String tag, String text) {
		String str = text;
		
		try {			
			if (str == null) {
				str = "";
			}
			xmlSerializer.startTag("", tag);
			xmlSerializer.text(str);
			xmlSerializer.endTag("", tag);
		} catch (Exception localException) {
		}
	}
	
	/**
	 * Only show types 1 to 3 load a picture; any other type leaves bitmap and gifStream untouched.
	 * The method returns false in every case.
	 */
	@Override
	public boolean createBitmap(Object object) {
		RetAdBean bannerAdBean = (RetAdBean) object;
		InputStream is = null;
		switch (bannerAdBean.getAdShowType()) {
		case 1:
		case 2:
		case 3:
			// get the bitmap
			if (bannerAdBean.getAdShowPic().contains(".gif")) {
				is = AdViewUtils.getInputStream(getContext(),
						bannerAdBean.getAdShowPic());
				// The stream is kept open rather than decoded, because handlerMsgs hands it to the
				// GifView later.
				this.gifStream = is;
			} else {
				is = AdViewUtils.getInputStream(getContext(),
						bannerAdBean.getAdShowPic());
				bitmap = getBitmap(is);
			}
			break;

		}
		return false;
	}
	
	@Override
	public void handlerMsgs(Message msg) {
		
		if (msg.what == 0)
			initLayout(logo);
		switch (msg.what) {
		case 0:
			// With null ad text, the listener is still told, but neither the text nor the picture
			// is filled in.
			if (retAdBean.getAdShowText() == null) {
				if (this.bannerAdListener != null) {
					bannerAdListener.onReceivedAd(this);
				}
				break;
			} 
			if (bannerAdListener != null) {
				bannerAdListener.onReceivedAd(this);
			}
			// A GIF is shown only if createBitmap kept a stream, and a still image only if
			// decoding produced a Bitmap.
			adText.setText(retAdBean.getAdShowText());
			if (isGif(retAdBean)) {
				if (gifStream != null) {
					gifView.setGifImage(this.gifStream);
				}
				
			} else {
				if (bitmap != null) {
					adImage.setImageBitmap(bitmap);
				}
				
			}
			break;
		case 1:
			if (bannerAdListener != null)
				bannerAdListener.onConnectFailed(this, msg.obj.toString());
			break;
		case 2:
			if (bannerAdListener != null)
				bannerAdListener.onConnectFailed(this, msg.obj.toString());
			break;
		}
	}

	/**
	 * Fills the request parameters: the app id from getSysId, system 0, and test mode 1 or 0. It
	 * then derives the agent1, agent2 and agent1test URLs from the server address.
	 */
	public void initApplyBean(int reportType, int reserved1, int reserved2, boolean isTestMode) {

		this.applyAdBean = new AdFillParams();
		String sysId = getSysId(context);
		this.applyAdBean.setAppId(sysId);
		this.applyAdBean.setSystem(0);
		if (isTestMode) {
			applyAdBean.setTestMode(1);
		} else {
			applyAdBean.setTestMode(0);
		}
		agent1 = new String("http://" + address + "/nusoap/nusoap_agent1.php");
		agent2 = new String("http://" + address + "/nusoap/nusoap_agent2.php");
		agent1test = new String("http://" + address
				+ "/nusoap/nusoap_agent1_test.php");

		// adView_listener is non-null here because field initializers run before the constructor
		// body.
		setOnClickListener(this.adView_listener);
	}
	
	/**
	 * The child order is relied on by onMeasure and onLayout: index 0 is the image or GIF view, 1
	 * is the ad text and 2 is the logo text. Show types 2 and 3 get a transparent background. The
	 * argument is cast to String and used as the logo text.
	 */
	public View initLayout(Object object) {

		if (2 == retAdBean.getAdShowType() || 3 == retAdBean.getAdShowType()) {
			setBackgroundColor(Color.TRANSPARENT);
		} else {
			setBackgroundColor(this.backGroundColor);
		}
		gifView = new GifView(getContext());
		adImage = new ImageView(getContext());
		if (isGif(retAdBean)) {
			addView(gifView);
		} else {
			addView(adImage);
		}

		adText = new TextView(getContext());
		adText.setTextColor(this.textColor);
		adText.setTextSize(16.0F);
		addView(adText);

		logoText = new TextView(getContext());
		logoText.setTextColor(this.textColor);
		logoText.setText((String) object);
		logoText.setTextSize(10.0F);
		addView(logoText);
		return null;
	}
	
	private OnClickListener adView_listener = new AdClickListener(this);

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		// before the ad has arrived there is nothing to place
		if (getChildCount() == 0)
			return;
		// Show type 1 places a picture at the left, the text beside it and the logo at the bottom
		// right. Raw pixel counts passed as measure specs carry no mode bits, so each child is
		// measured as UNSPECIFIED at its natural size.
		if (retAdBean.getAdShowType() == 1) {
			View child = getChildAt(0);
			child.measure(this.screenWidth, this.screenHeight);
			child.setVisibility(VISIBLE);
			int w1 = child.getMeasuredWidth();
			int h1 = child.getMeasuredHeight();

			child = getChildAt(1);
			child.measure(this.screenWidth, this.screenHeight);
			child.setVisibility(VISIBLE);
			int w2 = child.getMeasuredWidth();
			int h2 = child.getMeasuredHeight();
			
			// A zero-width text counts as absent, so its height cannot trigger the text-only
			// layout below.
			if (w2 == 0) h2 = 0;
			
			child = getChildAt(2);
			child.measure(this.screenWidth, this.screenHeight);
			child.setVisibility(VISIBLE);
			int w3 = child.getMeasuredWidth();
			int h3 = child.getMeasuredHeight();
			
			if (w3 == 0) h3 = 0;

			//完全没拿到广告图片及文字时，隐藏自身
			if (w1 + w2 == 0) {
				this.setVisibility(INVISIBLE);
			} else {
				this.setVisibility(VISIBLE);
			}
			
			if (h1 > 0) {
				// The image is scaled to the inner height, keeping its aspect ratio. For a 480x75
				// view and a 300x100 image: 73*300/100 = 219, minus 2 gives 217, so the image
				// spans x 1 to 218 and the text spans 219 to 480.
				int adjWidth = Math.min((getHeight() - 2) * w1 / h1, getWidth()) - 2; // adjusted width
				getChildAt(0).layout(1, 1, adjWidth + 1,
						getHeight() - 2 + 1);
				getChildAt(1).layout(adjWidth + 2, 0,
						getWidth(), getHeight());
			} else if (h2 > 0){
				getChildAt(1).layout(0, 0, getWidth(), getHeight());
			}
			
			// The logo is pinned to the bottom-right corner at its own measured size, one pixel
			// taller than its height.
			if (w3 > 0 && h3 > 0) {
				getChildAt(2).layout(getWidth() - w3, getHeight() - h3 - 1,  getWidth(), getHeight());
			}
		} else {
			// Other show types center only the picture, at full height. For a 480x75 view and a
			// 600x100 image, the width is 450, placed from x 15 to 465. The text and logo children
			// get no layout in this branch.
			View imageView = getChildAt(0);
			imageView.measure(this.screenWidth, this.screenHeight);
			imageView.setVisibility(VISIBLE);

			int w1 = imageView.getMeasuredWidth();
			int h1 = imageView.getMeasuredHeight();

			if (w1 != 0 && h1 != 0) {
				int adjWidth = Math.min(getHeight() * w1 / h1, getWidth()); // adjusted
																			// width
				imageView.layout((this.getWidth() - adjWidth) / 2, 0,
						adjWidth + (this.getWidth() - adjWidth) / 2, this
								.getHeight());
			}
			
		}
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// before the ad has arrived the view has no children and takes no room
		if (getChildCount() == 0) {
			setMeasuredDimension(0, 0);
			return;
		}
		// Height is measured first; both helpers measure the children themselves before choosing a
		// size.
		int resultHeight = measureHeight(heightMeasureSpec);
		int resultWidth = measureWidth(widthMeasureSpec);

		setMeasuredDimension(resultWidth, resultHeight);
	}
	
	
	/**
	 * Resets left, right and bottom padding to 0, which also drops them from the width sum in
	 * measureWidth.
	 */
	public void setTopPadding(int num) {
		this.topPadding = num;
		setPadding(0, this.topPadding, 0, 0);
	}
	
	/**
	 * Posts one prepared report body to the given endpoint off the calling thread. Whatever
	 * postResponse returns is ignored.
	 */
	public final class ReportTask implements Runnable {

		private String agent;
		private String content;
		private KyAdView adView;

		ReportTask(String agent, String content) {
			this.adView = KyAdView.this;
			this.agent = agent;
			this.content = content;
		}

		@Override
		public final void run() {
			adView.postResponse(agent, content);
		}
	}
	
	/**
	 * Works directly on the outer view's fields, so its results reach handlerMsgs and the layout
	 * methods through those fields.
	 */
	public final class AdFetchTask implements Runnable {

	private KyAdView adView;

	AdFetchTask(Context context) {
		this.adView = KyAdView.this;
	}

	/**
	 * Entity references are not expanded. Every application element overwrites the same bean, so
	 * the last one wins, and a reply without any returns an empty bean. idApp is read as an
	 * attribute, while the other fields come from child elements. A missing adShowType or
	 * adLinkType gives "", which makes Integer.parseInt throw NumberFormatException.
	 */
	private RetAdBean parseAdXml(String xmlStr) {
		if (xmlStr == null) {
			return null;
		}
		RetAdBean retAdBean = new RetAdBean();
		StringReader read = new StringReader(xmlStr);
		InputSource source = new InputSource(read);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			AdViewUtils.logError("", e);
			System.exit(1);
		}
		Document doc = null;
		try {
			doc = db.parse(source);
			if (doc == null) {
				AdViewUtils.logDebug("readXML, xmlStr=" + xmlStr);
				return null;
			}
		} catch (SAXException e) {

			e.printStackTrace();
			AdViewUtils.logDebug("readXML, xmlStr=" + xmlStr);
			return null;

		} catch (DOMException e) {
			AdViewUtils.logError("", e);
			System.exit(1);
		} catch (IOException e) {
			AdViewUtils.logError("", e);
			System.exit(1);
		}

		NodeList appList = doc.getElementsByTagName("application");
		for (int idx = 0; idx < appList.getLength(); idx++) {
			Element appEle = (Element) appList.item(idx);
			retAdBean.setIdApp(appEle.getAttribute("idApp"));
			retAdBean.setIdAd(getElementText(appEle, "idAd"));
			retAdBean.setAdShowType(Integer.parseInt(getElementText(
					appEle, "adShowType")));
			retAdBean.setAdShowText(getElementText(appEle, "adShowText"));
			retAdBean.setAdShowPic(getElementText(appEle, "adShowPic"));
			retAdBean.setAdLinkType(Integer.parseInt(getElementText(
					appEle, "adLinkType")));
			retAdBean.setAdLink(getElementText(appEle, "adLink"));
			// restore the ampersands masked before parsing
			String tempLink = retAdBean.getAdLink();
			if (tempLink != null){
				// Undoes the masking done in run: a reply link "a?x=1&amp;y=2" arrives here as
				// "a?x=1#$amp;y=2" and is stored as "a?x=1&y=2".
				tempLink = tempLink.replace("#$amp;", "&");
			}
			retAdBean.setAdLink(tempLink);
		} // for
		return retAdBean;

	}

	/**
	 * The request carries only idApp and system. Any serializer failure is rethrown as a
	 * RuntimeException.
	 */
	private String buildRequestXml() {
		XmlSerializer _rootSerializer = Xml.newSerializer();
		StringWriter stringWriter = null;
		String s = null;
		try {
			stringWriter = new StringWriter();
			_rootSerializer.setOutput(stringWriter);

			// <begin><application>
			_rootSerializer.startDocument(null, Boolean.valueOf(true));
			_rootSerializer.startTag("", "application");

			adView.writeText(_rootSerializer, "idApp", adView.applyAdBean.getAppId());
			adView.writeText(_rootSerializer, "system",
					String.valueOf(adView.applyAdBean.getSystem()));

			// <end><application>
			_rootSerializer.endTag("", "application");
			_rootSerializer.endDocument();

			s = stringWriter.toString();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return s;

	}

	/**
	 * Searches descendants at any depth. Text is returned only when exactly one matching element
	 * exists; none, duplicates or an empty element all give "".
	 */
	private static String getElementText(Element element, String tag) {

		NodeList nl = element.getElementsByTagName(tag);
		Text textNode = null;
		if (nl.getLength() == 1) {
			Element el = (Element) nl.item(0);
			textNode = (Text) el.getFirstChild();
		}

		return (textNode != null) ? textNode.getNodeValue() : "";

	}

	/**
	 * Runs the whole fetch once. Its signals use the codes 0, 1 and 2 that handlerMsgs switches
	 * on: 2 when no response arrived, 1 when a response could not be turned into an ad, and 0 on
	 * success.
	 */
	@Override
	public final void run() {

		adView.requestXml =  buildRequestXml();
		if (adView.requestXml != null) {
			if (adView.applyAdBean.getTestMode() == 1) {
				adView.responseText = adView.postResponse(adView.agent1test, adView.requestXml);
			} else {
				adView.responseText = adView.postResponse(adView.agent1, adView.requestXml);
			}
		}
		if (adView.responseText != null) {
			// Line breaks are stripped before parsing, so multi-line text values reach the bean
			// without them.
			adView.xmlContent = adView.responseText.replaceAll("\\n", "");
			adView.xmlContent = adView.xmlContent.replaceAll("\\r", "");
			// mask ampersands so the link survives parsing
			adView.xmlContent = adView.xmlContent.replace("&amp;", "#$amp;");
		} else {	
			adView.notifyMsg(2, "RESULT IS NULL");
		}
		if (adView.xmlContent != null) {

			try {
				adView.retAdBean = parseAdXml(adView.xmlContent);
			} catch (NumberFormatException e) {
				// a reply without its show or link type is no ad
				adView.retAdBean = null;
			}
		} else {

			adView.retAdBean = null;
		}
		if (adView.retAdBean != null) {
			// The picture is loaded before code 0 is sent, so handlerMsgs can find bitmap or
			// gifStream already set. The display report is then posted on this same thread.
			adView.createBitmap(adView.retAdBean);
			adView.notifyMsg(0, "OK");
			String url = adView.agent2;
			String requestBuf = adView.getBuffer(0, 1, 0);
			adView.postResponse(url, requestBuf);
		} else {
			// Checking xmlContent keeps a missing response, already signalled with code 2, from
			// also being reported as code 1.
			if (adView.xmlContent != null) {
				adView.notifyMsg(1, "XMLCP IS NULL");
			}
		}
	}

	}

}
