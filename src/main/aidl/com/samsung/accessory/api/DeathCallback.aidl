package com.samsung.accessory.api;

interface DeathCallback {
	String getAppName();
}
