// Replacement for the Aliyun IoT SDK's ARequest (not served): the type of a request handed to PersistentNet.
package com.aliyun.alink.linksdk.channel.core.base;

public class ARequest {
}
