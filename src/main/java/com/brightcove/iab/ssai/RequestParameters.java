/*
 * Models a request-parameters extension that holds Parameter objects. parse rejects the element
 * outright and names it in the message.
 */
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RequestParameters extends XppBase
{
    /**
     * Starts empty and nothing in this class adds to it, so getParameterList returns an empty
     * list.
     */
    private List<Parameter> parameterList = new ArrayList<>();

    public RequestParameters(XmlPullParser xpp)
    {
        super(xpp);
    }

    public List<Parameter> getParameterList()
    {
        return parameterList;
    }

    @Override
    public final void parse()
            throws XmlPullParserException
    {
        // Request parameters are not supported; always reports an error.

        throwException(String.format("Unsupported <Extensions> element: <%s>.", xpp.getName()), null);
    }
}
