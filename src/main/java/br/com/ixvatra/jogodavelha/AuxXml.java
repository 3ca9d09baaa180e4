/*
 * Pulls element text out of XML by plain substring search, without parsing. getFirstTag and
 * getFirstTagParcial store the text and reset a cursor, and the getNext methods continue from the
 * last match, so tags must be read in document order. Static helpers strip a CDATA wrapper and
 * download a URL as text.
 */
package br.com.ixvatra.jogodavelha;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class AuxXml {

    private String sXML;
    /**
     * After a match it points at the start of the closing tag; a failed search leaves it
     * unchanged.
     */
    private int posXML;

    public String getFirstTag(String sTag, String sText) {
        sXML = sText;
        posXML = 0;
        return getNextTag(sTag);
    }

    public String getNextTag(String sTag) {
        String sRet = "";
        // Only the exact form <tag> matches, not a tag with attributes. Example: getFirstTag("a",
        // "<a>x</a><a>y</a>") returns "x" and leaves the cursor at 4, then getNextTag("a") finds
        // the second tag at 8 and returns "y".
        int posIniTag = sXML.indexOf("<" + sTag + ">", posXML);
        if (posIniTag >= 0) {
            // Skips '<', the tag name and '>'. A missing tag and an empty element both give "".
            int posIni = posIniTag + sTag.length() + 2;
            if (posIni < sXML.length()) {
                int posFimTag = sXML.indexOf("</" + sTag + ">", posIni);
                if (posFimTag >= 0) {
                    sRet = sXML.substring(posIni, posFimTag);
                    posXML = posFimTag;
                }
            }
        }
        return sRet;
    }

    /**
     * procura 1a tag parcial ex: <tag blah blah> blah </tag>
     * @param sTag tag
     * @param sText texto
     * @return String texto entre tag iniciais e tag final
     */
    public String getFirstTagParcial(String sTag, String sText) {
        sXML = sText;
        posXML = 0;
        return getNextTagParcial(sTag);
    }

    /**
     * procura a proxima tag parcial ex: <tag blah blah> blah </tag>
     * @param sTag tag
     * @return String texto entre tag iniciais e tag final
     */
    public String getNextTagParcial(String sTag) {
        String sRet = "";
        // The trailing space means only opening tags followed by attributes match.
        int posIniTag = sXML.indexOf("<" + sTag + " ", posXML);
        if (posIniTag >= 0) {
            int posIniFecha = sXML.indexOf(">", posIniTag + sTag.length() + 1);
            if (posIniFecha >= 0) {
                posIniFecha++;
                if (posIniFecha < sXML.length()) {
                    int posFimTag = sXML.indexOf("</" + sTag, posIniFecha);
                    if (posFimTag >= 0) {
                        sRet = sXML.substring(posIniFecha, posFimTag);
                        posXML = posFimTag;
                    }
                }
            }
        }
        return sRet;
    }

    /**
     * Reads the value of sParam in the first partial tag sTag of sText, e.g. <tag sParam="value">.
     */
    public String getParamFirstTagParcial(String sTag, String sParam, String sText) {
        String sRet = "";
        sXML = sText;
        posXML = 0;
        // Searches from the start of the text and ignores the cursor. The attribute search then
        // runs to the end of the text, not only up to the tag's '>'.
        int posIniTag = sXML.indexOf("<" + sTag + " ");
        if (posIniTag >= 0) {
            int posParam = sXML.indexOf(sParam + "=\"", posIniTag + sTag.length() + 1);
            if (posParam >= 0) {
                // Skips the '=' and the opening quote.
                int posIni = posParam + sParam.length() + 2;
                if (posIni < sXML.length()) {
                    int posFim = sXML.indexOf("\"", posIni);
                    if (posFim >= 0) sRet = sXML.substring(posIni, posFim);
                }
            }
        }
        return sRet;
    }

    public static String filtraCData(String sTxt) {
        String sRet = sTxt;
        int posIni = sTxt.indexOf("![CDATA[");
        if (posIni >= 0) {
            // 8 is the length of "![CDATA["; text without that marker is returned whole, trimmed.
            // Example: "<![CDATA[ hi ]]>" gives "hi".
            posIni += 8;
            int posFim = sTxt.indexOf("]]", posIni);
            if (posFim >= 0) {
                sRet = sTxt.substring(posIni, posFim);
            }
        }
        return sRet.trim();
    }

    public static String getUrlContent(String sUrl, int intimeout) {
        String requestOutput = "";
        try {
            URL url = new URL(sUrl);
            URLConnection conn = url.openConnection();
            if (intimeout != 0) {
                conn.setConnectTimeout(intimeout);
                conn.setReadTimeout(intimeout);
            }
            StringBuffer sb = new StringBuffer("");
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    // Every line, including the last, ends in "\n" in the result.
                    sb.append(inputLine + "\n");
                }
            }
            requestOutput = sb.toString();
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        return requestOutput;
    }
}
