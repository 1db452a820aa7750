// Replacement for the Aliyun IoT SDK's AResponse (not served): what a successful send answers.
package com.aliyun.alink.linksdk.channel.core.base;

public class AResponse {
}
