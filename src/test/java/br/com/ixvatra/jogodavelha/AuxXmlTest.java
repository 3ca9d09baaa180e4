/*
 * Exercises AuxXml's forward-only reader. getFirstTag and getFirstTagParcial set the text to
 * search, and each getNext call reads on from where the last match ended. getUrlContent is checked
 * against a local ServidorMensagens.
 */
package br.com.ixvatra.jogodavelha;

import static org.junit.Assert.assertEquals;

import mensagens.ServidorMensagens;

import org.junit.Test;

public class AuxXmlTest {

    @Test
    public void getNextTagLeIrmaosEmOrdemENaoAndaQuandoFalta() {
        AuxXml aux = new AuxXml();
        assertEquals("1", aux.getFirstTag("a", "<r><a>1</a><b>2</b><c>3</c></r>"));
        // A missing tag gives "" and leaves the position alone, so b is still found next; after b,
        // tag a lies behind the position and also gives "".
        assertEquals("", aux.getNextTag("x"));
        assertEquals("2", aux.getNextTag("b"));
        assertEquals("", aux.getNextTag("a"));
        assertEquals("3", aux.getNextTag("c"));
    }

    @Test
    public void tagParcialEParametro() {
        AuxXml aux = new AuxXml();
        String xml = "<p><img src=\"um.png\">um</img><img alt=\"y\">dois</img></p>";
        assertEquals("um", aux.getFirstTagParcial("img", xml));
        assertEquals("dois", aux.getNextTagParcial("img"));
        assertEquals("", aux.getFirstTagParcial("p", xml));
        assertEquals("um.png", new AuxXml().getParamFirstTagParcial("img", "src", xml));
        assertEquals("y", aux.getParamFirstTagParcial("img", "alt", xml));
        assertEquals("", aux.getParamFirstTagParcial("img", "src", "<img alt=\"y\">"));
    }

    @Test
    public void filtraCData() {
        assertEquals("oi <b>", AuxXml.filtraCData("<![CDATA[ oi <b> ]]>"));
        assertEquals("sem", AuxXml.filtraCData(" sem "));
    }

    @Test
    public void getUrlContentDevolveCorpoOuVazio() throws Exception {
        ServidorMensagens servidor = new ServidorMensagens();
        try {
            servidor.publica("app", "<m>1</m>");
            // The one-line body comes back with a trailing newline, and an id that was never
            // published (a 404) gives "".
            assertEquals("<m>1</m>\n", AuxXml.getUrlContent(servidor.getUrlBase() + "app", 2000));
            assertEquals("", AuxXml.getUrlContent(servidor.getUrlBase() + "outro", 2000));
        } finally {
            servidor.para();
        }
    }
}
