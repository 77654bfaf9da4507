package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stores values of <code>RequestParameters</code> elements of the <code>Brightcove SSAI</code> extension.
 */
public class RequestParameters extends XppBase {
    /**
     * getParameterList returns this same list, so callers see and can change it directly.
     */
    private final List<Parameter> parameterList = new ArrayList<>();

    /**
     * Constructs a {@link XmlPullParser} instance of {@link RequestParameters}.
     *
     * @param xpp A XML pull parser instance.
     */
    public RequestParameters(final XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Returns the list of request parameters.
     *
     * @return The list of {@link Parameter} from {@link RequestParameters}.
     */
    public List<Parameter> getParameterList() {
        return parameterList;
    }

    /**
     * Always rejects the element through throwException, naming the current tag.
     */
    @Override
    public final void parse() throws XmlPullParserException {
        throwException("Unsupported <Extensions> element: <" + xpp.getName() + ">.", null);
    }
}
