/*
 * Makes an HTTP GET or form POST and parses the answer into a DOM Document. Each request opens a
 * connection with 15-second connect and read limits, reads the error stream for status 400 and
 * above, and always disconnects afterwards. Network failures surface as IOException; an empty or
 * non-XML body surfaces as SAXException.
 */
package com.cyrilix.welllauncher.utils;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads the XML Document that an HTTP request answers. An IOException means the server could not
 * be reached; an error answer is parsed as it is and fails as XML.
 */
public class DocFactory {

	/**
	 * Milliseconds; applied separately to connecting and to each read, so a slow answer can take
	 * longer than 15 s in all.
	 */
	private static final int TIMEOUT = 15000;

	public static Document getDocFromGetRequest(String url, boolean namespaceAware)
			throws IOException, ParserConfigurationException, SAXException {
		HttpURLConnection connection = open(url);
		try {
			return parse(connection, namespaceAware);
		} finally {
			connection.disconnect();
		}
	}

	public static Document getDocFromPostRequest(String url, List<NameValuePair> parameters, boolean namespaceAware)
			throws IOException, ParserConfigurationException, SAXException {
		// Builds an urlencoded form body: the pairs ("q", "a b") and ("x", null) become
		// "q=a+b&x=", a null value being sent as empty.
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : parameters) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = open(url);
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			// The body must be fully written and closed before parse asks for the response code,
			// which sends the request.
			out.close();
			return parse(connection, namespaceAware);
		} finally {
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private static Document parse(HttpURLConnection connection, boolean namespaceAware)
			throws IOException, ParserConfigurationException, SAXException {
		// Error statuses have their body parsed too, so an XML error answer is returned as a
		// Document and the caller must look at its content.
		InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null) {
			// An answer with no body at all becomes a parse failure rather than a null stream
			// given to the parser.
			throw new SAXException("HTTP " + connection.getResponseCode() + " without a body");
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(namespaceAware);
		try {
			return factory.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}
}
