// Stand-in for the maker's Volley fork (com.tortavio.volley.error.ParseError): the answer could not be parsed.
package com.tortavio.volley.error;

public class ParseError extends VolleyError {
    public ParseError(Throwable cause) {
        super(cause);
    }

    public ParseError(String message) {
        super(message);
    }
}
