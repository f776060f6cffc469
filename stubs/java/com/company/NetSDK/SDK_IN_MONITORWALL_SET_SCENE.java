/** Stand-in for the device SDK's type of this name (its jar can't be had): only the members the app uses. */
package com.company.NetSDK;

public class SDK_IN_MONITORWALL_SET_SCENE {
}
