/*
 * Turns an app-install request model into one BLE DataMessage for the watch, and round-trips that
 * model through a Parcel. getTransferMessages hands the encoding to
 * AppInstallManager.packInstallMessage. When the model is absent or packing returns null, it posts
 * an InstallAppEvent with code 3 on the application event bus and returns an empty list.
 * writeToParcel flattens the model, its application package and each file's metadata in a fixed
 * order. The Parcel constructor reads them back field by field before the optional UUID.
 */
package com.jalveza.android.service.ble.queue.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.InstallAppEvent;
import com.jalveza.android.models.ApplicationPackageModel;
import com.jalveza.android.models.FileIdModel;
import com.jalveza.android.models.FileMetadataModel;
import com.jalveza.android.models.InstallMessageModel;
import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.service.ble.queue.BaseCommand;
import com.jalveza.android.utils.AppInstallManager;
import com.jalveza.android.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncAppInstallCommand extends BaseCommand {
    private static final Logger log = LoggerFactory.getLogger(SyncAppInstallCommand.class);

    private InstallMessageModel installMessageModel;
    /**
     * Same message type and value as the base used by SyncAppUninstallCommand.
     */
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_TYPE_APP_INSTALL.getValue(),
            (short) 4);

    public SyncAppInstallCommand() {
        setUuid(UUID.randomUUID());
    }

    /**
     * Returns -1 as a sentinel when no model or no application package is set, so it can be
     * queried before a model is attached.
     */
    public int getInstallAppId() {
        if (installMessageModel == null || installMessageModel.getApplicationPackage() == null) {
            return -1;
        }

        return installMessageModel.getApplicationPackage().getAppId();
    }

    @Override
    public List<BtMessage> getTransferMessages() {
        log.debug("BLE COMMANDS: sync_app_install");
        List<BtMessage> messageQueue = new ArrayList<>();

        // Both failure paths return an empty list, so the queue has nothing to transmit, and the
        // failure is posted as an event instead.
        if (installMessageModel == null) {
            VectorApplication.getEventBus().post(new InstallAppEvent(3, null));
            //report the install failure
        } else {
            byte[] installMessage = AppInstallManager.packInstallMessage(installMessageModel);
            if (installMessage == null) {
                VectorApplication.getEventBus().post(new InstallAppEvent(3, null));
                //report the install failure
            } else {
                messageQueue.add(new DataMessage(getCommandBase(), installMessage));
            }

        }

        return messageQueue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setInstallMessageModel(InstallMessageModel installMessageModel) {
        this.installMessageModel = installMessageModel;
    }

    public static final Parcelable.Creator<SyncAppInstallCommand> CREATOR = new Parcelable.Creator<SyncAppInstallCommand>() {
        @Override
        public SyncAppInstallCommand createFromParcel(Parcel source) {
            return new SyncAppInstallCommand(source);
        }

        @Override
        public SyncAppInstallCommand[] newArray(int size) {
            return new SyncAppInstallCommand[size];
        }
    };

    protected SyncAppInstallCommand(Parcel in) {
        super(BASE, Priority.MEDIUM, System.currentTimeMillis());
        installMessageModel = new InstallMessageModel();
        // The read order must mirror writeToParcel exactly: type, app id, position, file count,
        // name length, then name, file list and UUID.
        installMessageModel.setType(Constants.getMessageInstallTypeFromValue(in.readInt()));

        ApplicationPackageModel applicationPackageModel = new ApplicationPackageModel();
        applicationPackageModel.setAppId(in.readInt());
        applicationPackageModel.setPosition(in.readByte());
        applicationPackageModel.setNumberOfFiles(in.readByte());
        applicationPackageModel.setNameLength(in.readByte());
        // Only the sign matters: a zero length means no string was written, and the name is
        // restored as "".
        int stringLength = in.readInt();
        if (stringLength > 0) {
            applicationPackageModel.setName(in.readString());
        } else {
            applicationPackageModel.setName("");
        }

        // A count of zero, including the zero written for a null list, yields an empty list rather
        // than null.
        int listCount = in.readInt();
        if (listCount > 0) {
            List<FileMetadataModel> metadataList = new ArrayList<>();
            for (int i = 0; i < listCount; i ++) {
                FileIdModel fileIdModel;
                int filetype = in.readInt();
                int fileId = in.readInt();
                // The size travels as an int but is narrowed back to short here, so values outside
                // the short range wrap.
                short size = (short) in.readInt();
                int md5Length = in.readInt();
                // The md5 array is sized from the written length, because readByteArray fills an
                // array of matching length.
                byte[] md5s = new byte[md5Length];
                in.readByteArray(md5s);

                FileMetadataModel metadataModel = new FileMetadataModel();
                fileIdModel = new FileIdModel();
                fileIdModel.setId(fileId);
                fileIdModel.setType(Constants.getVftpFileTypeFromValue(filetype));
                metadataModel.setFileId(fileIdModel);
                metadataModel.setSize(size);
                metadataModel.setMd5(md5s);
                metadataList.add(metadataModel);
            }
            applicationPackageModel.setMetadataList(metadataList);
        } else {
            applicationPackageModel.setMetadataList(new ArrayList<FileMetadataModel>());
        }
        installMessageModel.setApplicationPackage(applicationPackageModel);

        // Flag 1 means a UUID string follows; otherwise no UUID is set and only an error is
        // logged.
        int hasUUID = in.readInt();
        if (hasUUID == 1) {
            String uuidStr = in.readString();
            setUuid(UUID.fromString(uuidStr));
        } else {
            log.error("UUID missing in TIME SYNC");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The model and its application package must both be set, since they are dereferenced
        // without checks.
        dest.writeInt(installMessageModel.getType().getVal());
        dest.writeInt(installMessageModel.getApplicationPackage().getAppId());
        dest.writeByte(installMessageModel.getApplicationPackage().getPosition());
        dest.writeByte(installMessageModel.getApplicationPackage().getNumberOfFiles());
        dest.writeByte(installMessageModel.getApplicationPackage().getNameLength());
        if (installMessageModel.getApplicationPackage().getName() != null
                && !installMessageModel.getApplicationPackage().getName().isEmpty()) {
            // The reader only tests this byte length for being positive before reading the string.
            dest.writeInt(installMessageModel.getApplicationPackage().getName().getBytes().length); // length of bytes
            dest.writeString(installMessageModel.getApplicationPackage().getName());
        } else {
            dest.writeInt(0);
        }

        List<FileMetadataModel> metadata = installMessageModel.getApplicationPackage().getMetadataList();

        // A null metadata list is written as a zero count and is restored as an empty list.
        if (metadata != null) {
            int listCount = metadata.size();
            dest.writeInt(listCount);

            for (FileMetadataModel metadataModel : metadata) {
                FileIdModel fileIdModel = metadataModel.getFileId();
                // Each entry must carry a file id with a type and a non-null md5 array, because
                // all three are dereferenced.
                dest.writeInt(fileIdModel.getType().getVal());
                dest.writeInt(fileIdModel.getId());
                dest.writeInt(metadataModel.getSize());

                int md5Length = metadataModel.getMd5().length;
                dest.writeInt(md5Length);
                dest.writeByteArray(metadataModel.getMd5());
            }
        } else {
            dest.writeInt(0);
        }

        if (getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
