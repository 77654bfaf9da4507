/*
 * Captures the body of a VerificationParameters element as one string by joining its text and
 * CDATA tokens until the first end tag, then passing that end tag to finish.
 */
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Processes the VerificationParameters element
 */
public class VerificationParameters extends XppBase {

  @SuppressWarnings("WeakerAccess")
  public static final String TAG = "VerificationParameters";
  /**
   * Starts as an empty string, so getText never returns null, even before parse.
   */
  private String text = "";

  public VerificationParameters(XmlPullParser xpp) {
    super(xpp);
  }

  public String getText() {
    return text;
  }

  @Override
  public final void parse() throws XmlPullParserException {
    try {
      final String elementName = xpp.getName();
      StringBuilder sb = new StringBuilder();
      // nextToken, unlike next, reports CDATA sections as CDSECT tokens, so their content can be
      // kept as written.
      int tknType = xpp.nextToken();
      // Collect text and CDATA content up to the closing tag.
      while (tknType != XmlPullParser.END_TAG) {
        if (tknType == XmlPullParser.TEXT || tknType == XmlPullParser.CDSECT) {
          sb.append(xpp.getText());
        }
        tknType = xpp.nextToken();
      }
      text = sb.toString();
      finish(tknType, TAG);
    } catch (XmlPullParserException e) {
      throw e;
    } catch (Exception e) {
      // Any other exception is wrapped as an XmlPullParserException carrying the parser position,
      // so callers handle only one exception type.
      throw new XmlPullParserException(e.getMessage(), xpp, e);
    }
  }
}
