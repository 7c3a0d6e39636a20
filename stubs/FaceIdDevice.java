/*
 * 人脸识别终端的简易替身（stand-in），不是真实设备，仅用于在没有终端的机器上运行 SDK。
 * 用 SDK 自身的 TcpListenerPlus 在本机回环地址上监听，对每条以')'结尾的命令应答
 * Return(result="success" command="命令名" ...)，并原样带回命令中的 key="value" 参数。
 * 运行（先构建）：java -cp target/classes stubs/FaceIdDevice.java PORT [SECRET_KEY]
 */
import com.gardanex.faceid.sdk.FaceId_Item;
import com.gardanex.faceid.sdk.TcpListenerPlus;

import java.net.InetAddress;

/**
 * Answers each command with a success Return naming the command and echoing its key="value" items.
 */
public class FaceIdDevice {
	public static void main(String[] args) throws Exception {
		TcpListenerPlus listener = new TcpListenerPlus(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		if (args.length > 1) listener.setSecretKey(args[1]);
		listener.ThreadTaskDelegate = stream -> {
			while (true) {
				String command = stream.Read("UTF-8");
				StringBuilder answer = new StringBuilder("Return(result=\"success\" command=\"");
				answer.append(command.split("\\(", 2)[0].trim()).append('"');
				FaceId_Item[] items = FaceId_Item.GetAllItems(command);
				if (items != null) {
					for (FaceId_Item item : items) {
						answer.append(' ').append(item.name).append("=\"").append(item.value).append('"');
					}
				}
				stream.Write(answer.append(')').toString(), "UTF-8");
			}
		};
		listener.StartListenThread(null, 0, 0);
		System.out.println("FaceIdDevice listening on 127.0.0.1:" + listener.getLocalPort());
	}
}
