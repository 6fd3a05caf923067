// Stands in for the Kakao SDK's com.kakao.network.ErrorResult: a failed API request.
package com.kakao.network;

public class ErrorResult {
}
