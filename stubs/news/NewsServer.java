/*
 * Stand-in for the news server (news.example): a small HTTP server that serves the
 * files of a folder by the request's path and answers 404 for what it lacks.
 * CuadroBox reaches it through the JVM's proxy setting:
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> ...
 * Usage: java news.NewsServer <port> <folder>
 */
package news;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class NewsServer
{
	public static HttpServer start(int port, final File folder) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", (HttpExchange exchange) ->
		{
			// a proxied request line holds the whole URL: only its path names the file
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (!file.isFile())
			{
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), new File(args[1]));
	}
}
