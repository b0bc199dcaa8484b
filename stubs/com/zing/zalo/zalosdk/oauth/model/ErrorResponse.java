// Stand-in for Zalo's sign-in SDK: a failed authentication.
package com.zing.zalo.zalosdk.oauth.model;

public class ErrorResponse {
}
