package com.samsung.accessory.api;

parcelable SAAccessoryV2;
