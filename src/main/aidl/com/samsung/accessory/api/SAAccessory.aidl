package com.samsung.accessory.api;

parcelable SAAccessory;
