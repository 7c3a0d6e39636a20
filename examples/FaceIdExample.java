/*
 * FaceId SDK 的简短示例：连接终端，执行一条命令，打印错误代码、应答和应答中的每个参数。
 * 运行（先构建）：java -cp target/classes examples/FaceIdExample.java HOST PORT COMMAND [SECRET_KEY]
 */
import com.gardanex.faceid.sdk.FaceId;
import com.gardanex.faceid.sdk.FaceIdAnswer;
import com.gardanex.faceid.sdk.FaceId_ErrorCode;
import com.gardanex.faceid.sdk.FaceId_Item;

/**
 * Sets the optional secret key before connecting with a 3000 ms timeout, and stops after printing
 * the code if the connection fails. Otherwise it prints Execute's code and whatever answer is left
 * in the FaceIdAnswer, even when that code is not Success. GetAllItems gives null for an answer
 * without items, hence the check. close runs in finally on every path, including the early return.
 */
public class FaceIdExample {
	public static void main(String[] args) throws Exception {
		FaceId faceId = new FaceId();
		try {
			if (args.length > 3) faceId.setSecretKey(args[3]);
			FaceId_ErrorCode code = faceId.Connect(args[0], Integer.parseInt(args[1]), 3000);
			if (code != FaceId_ErrorCode.Success) {
				System.out.println("Connect: " + code);
				return;
			}
			FaceIdAnswer output = new FaceIdAnswer();
			System.out.println("Execute: " + faceId.Execute(args[2], output));
			System.out.println("Answer: " + output.answer);
			FaceId_Item[] items = FaceId_Item.GetAllItems(output.answer);
			if (items != null) {
				for (FaceId_Item item : items) {
					System.out.println(item.name + " = " + item.value);
				}
			}
		} finally {
			faceId.close();
		}
	}
}
