/*
 * Mutable holder through which Execute returns the server's text answer.
 */
package com.gardanex.faceid.sdk;

/**
 * FaceId应答
 */
public class FaceIdAnswer {
	public String answer;
}
