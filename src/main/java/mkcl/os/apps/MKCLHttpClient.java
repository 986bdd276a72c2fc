/*
 * Static helpers that build Apache HttpClient GET and POST requests carrying form fields, query
 * parameters or multipart parts, and then send them. Each builder takes an existing request or
 * entity and returns it. Passing null makes a new one, so calls can be chained on the returned
 * object. A multipart upload is built with addParamsToMultipartEntity, attached with
 * addMultipartToPost, then passed to sendRequest. No state is shared between calls.
 */
package mkcl.os.apps;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MKCLHttpClient {

	/**
	 * Adds the file as a part named parameterName. Callers may pass null on the first call and the
	 * returned entity on later calls.
	 */
	public static MultipartEntity addParamsToMultipartEntity(
			MultipartEntity multipartEntity, String parameterName,
			File file) throws Exception {

		if (multipartEntity == null) {
			multipartEntity = new MultipartEntity();
		}

        FileBody fileBody = new FileBody(file);
		multipartEntity.addPart(parameterName, fileBody );
		return multipartEntity;
	}
	
	public static MultipartEntity addParamsToMultipartEntity(
			MultipartEntity multipartEntity, String parameterName,
			String parameterValue) throws Exception {

		if (multipartEntity == null) {
			multipartEntity = new MultipartEntity();
		}

		// The charset is given so that non-ASCII values are written as UTF-8 in the part.
		Charset chars = Charset.forName("UTF-8");
		StringBody requestParameter = new StringBody(parameterValue, chars);
		multipartEntity.addPart(parameterName, requestParameter);
		return multipartEntity;
	}
	
	/**
	 * Adds one UTF-8 text part per map entry, in the map's iteration order. An empty map adds
	 * nothing, but a null entity is still replaced by a new one. A null map throws from
	 * entrySet().
	 */
	public static MultipartEntity addParamsToMultipartEntity(
			MultipartEntity multipartEntity,
			Map<String, String> requestParameters) throws Exception {

		if (multipartEntity == null) {
			multipartEntity = new MultipartEntity();
		}
		
		Charset chars = Charset.forName("UTF-8");
		for (Map.Entry<String, String> mapEntry : requestParameters.entrySet()) {
			StringBody requestParameter = new StringBody(
					mapEntry.getValue(), chars);
			multipartEntity.addPart(mapEntry.getKey(), requestParameter);
		}
		return multipartEntity;
	}

	/**
	 * Replaces any entity the request already had and returns the same request.
	 */
	public static HttpPost addMultipartToPost(HttpPost postRequest,
			MultipartEntity multipartEntity) throws Exception {
		postRequest.setEntity(multipartEntity);
		return postRequest;
	}

	/**
	 * For a map iterating a=1 then b="x y", the body is a=1&b=x+y, because UrlEncodedFormEntity
	 * encodes a space as '+'.
	 */
	public static HttpPost generatePostRquest(String url,
			Map<String, String> requestParameters) throws Exception {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		HttpPost postRequest = new HttpPost(url);
		for (Map.Entry<String, String> entry : requestParameters.entrySet()) {
			nameValuePairs
					.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return postRequest;
	}

	/**
	 * Sets a new form body, discarding any entity already on the request, so two calls keep only
	 * the second map. A new HttpPost made here has no URI and needs one before sending.
	 */
	public static HttpPost addParametersToPost(HttpPost postRequest,
			Map<String, String> requestParameters) throws Exception {
		if (postRequest == null) {
			postRequest = new HttpPost();
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : requestParameters.entrySet()) {
			nameValuePairs
					.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return postRequest;
	}

	/**
	 * Same replacement rule: calling this for two names leaves only the last pair, so use the map
	 * overload for several fields.
	 */
	public static HttpPost addParametersToPost(HttpPost postRequest,
			String parameterName, String parameterValue) throws Exception {
		if (postRequest == null) {
			postRequest = new HttpPost();
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(parameterName, parameterValue));
		postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return postRequest;
	}

	public static HttpGet addParametersToGet(HttpGet getRequest,
			Map<String, String> requestParameters) throws Exception {
		if (getRequest == null) {
			getRequest = new HttpGet();
		}
		// A newly created HttpGet has no URI, so the builder starts empty.
		URIBuilder uriBuilder = getRequest.getURI() == null ? new URIBuilder()
				: new URIBuilder(getRequest.getURI());

		for (Map.Entry<String, String> entry : requestParameters.entrySet()) {
			uriBuilder.addParameter(entry.getKey(), entry.getValue());
		}

		// build() can throw URISyntaxException, which leaves through the method's throws clause.
		getRequest.setURI(uriBuilder.build());
		return getRequest;
	}

	public static HttpGet addParameterToGet(HttpGet getRequest,
			String parameterName, String parameterValue) throws Exception {
		if (getRequest == null) {
			getRequest = new HttpGet();
		}
		URIBuilder uriBuilder = getRequest.getURI() == null ? new URIBuilder()
				: new URIBuilder(getRequest.getURI());

		uriBuilder.addParameter(parameterName, parameterValue);
		getRequest.setURI(uriBuilder.build());
		return getRequest;
	}

	/**
	 * A new DefaultHttpClient is made on every call, so nothing is reused between requests. The
	 * caller reads and closes the response content.
	 */
	public static HttpResponse sendRequest(HttpPost postRequest)
			throws Exception {
		HttpResponse httpResponse = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpResponse = httpClient.execute(postRequest);
		return httpResponse;
	}

	/**
	 * Same as the POST overload, using its own new client.
	 */
	public static HttpResponse sendRequest(HttpGet getRequest) throws Exception {
		HttpResponse httpResponse = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpResponse = httpClient.execute(getRequest);
		return httpResponse;
	}

}
