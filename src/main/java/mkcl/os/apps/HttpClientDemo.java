/*
 * Prints a fixed release banner to standard output and exits.
 */
package mkcl.os.apps;

public class HttpClientDemo {

	public static void main(String[] args) {

		System.out.println("MKCLHttpClient-1.0.1-RELEASE");
	}

}
