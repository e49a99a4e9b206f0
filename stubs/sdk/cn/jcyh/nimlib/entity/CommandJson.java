// Stand-in for the doorbell cloud SDK's CommandJson: a doorbell command as JSON and Parcelable; not the vendor's code.
package cn.jcyh.nimlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CommandJson implements Parcelable {
    private String command, commandType, flag;
    private int flag2;

    public CommandJson() {
    }

    public String getCommandType() {
        return commandType;
    }

    public String getFlag() {
        return flag;
    }

    public int getFlag2() {
        return flag2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(command);
        dest.writeString(commandType);
        dest.writeString(flag);
        dest.writeInt(flag2);
    }

    public static final Creator<CommandJson> CREATOR = new Creator<CommandJson>() {
        @Override
        public CommandJson createFromParcel(Parcel in) {
            CommandJson json = new CommandJson();
            json.command = in.readString();
            json.commandType = in.readString();
            json.flag = in.readString();
            json.flag2 = in.readInt();
            return json;
        }

        @Override
        public CommandJson[] newArray(int size) {
            return new CommandJson[size];
        }
    };
}
