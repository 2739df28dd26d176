/*
 * Contract for pollers that turn polled data into collection objects using a device's builder, and
 * then release their connection.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.constants.StorageInstanceBuilder;

import java.util.List;
import java.util.Vector;

public interface StorageApiPollerInterface {

    List<StorageDataCollectionObject> getData(Vector pdatas, StorageInstanceBuilder builder);

    void closeConnection();
}
