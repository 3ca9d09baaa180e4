// Stand-in for the message server behind BuscaMensagens.sUrlBase, which can't be had here. It
// serves, on 127.0.0.1 and a free port, GET /xml-msg-apl-android-<app id> with the messages file
// it holds for that app id, and 404 for any other id.
package mensagens;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServidorMensagens {

    private static final String PREFIXO = "/xml-msg-apl-android-";
    private final Map<String, String> mensagens = new ConcurrentHashMap<String, String>();
    private final HttpServer servidor;
    private volatile String ultimaConsulta;

    public ServidorMensagens() throws IOException {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext(PREFIXO, this::responde);
        servidor.start();
    }

    /** The base URL that BuscaMensagens completes with the app id. */
    public String getUrlBase() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + PREFIXO;
    }

    public void publica(String appId, String xml) {
        mensagens.put(appId, xml);
    }

    /** The query (ver and lang) of the last request, or null before any. */
    public String getUltimaConsulta() {
        return ultimaConsulta;
    }

    public void para() {
        servidor.stop(0);
    }

    private void responde(HttpExchange troca) throws IOException {
        ultimaConsulta = troca.getRequestURI().getQuery();
        String xml = mensagens.get(troca.getRequestURI().getPath().substring(PREFIXO.length()));
        byte[] corpo = xml == null ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8);
        troca.sendResponseHeaders(xml == null ? 404 : 200, xml == null ? -1 : corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }
}
