package com.gardanex.faceid.sdk;

/**
 * FaceId命令错误代码
 */
public enum FaceId_ErrorCode {
	/// 成功 
	Success,
    
    /// 失败
    Failed,
    
    /// 忙
    Busy,
    
    /// 产生异常错误
    Exception,
    
    /// 产生参数异常错误
    ArgumentException,
    
    /// 产生参数为Null的异常错误
    ArgumentNullException,
    
    /// 产生参数超出范围的异常错误
    ArgumentOutOfRangeException,
    
    /// 产生格式异常的错误
    FormatException,
    
    /// 输入输出流发生异常的错误
    IOException,
    
    /// Socket操作引发异常的错误
    SocketException,
    
    /// 试图访问已被释放的对象的异常错误
    ObjectDisposedException,
    
    /// 产生应用程序的方法状态无效的异常错误
    InvalidOperationException,
    
    /// 产生不支持引发的异常错误
    NotSupportedException,
    
    /// 产生异常超时错误
    TimeoutException,
    
    /// 产生安全性错误
    SecurityException,
    
    /// 在主体未告诉 System.Threading.Mutex 即退出的情况下，由一个线程获取一个 System.Threading.Mutex
    AbandonedMutexException,
    
    /// 拒绝锁定互斥体或信号灯时抛出异常
    UnauthorizedAccessException,
    
    /// 字符编码异常
    EncoderFallbackException,
    
    /// 字符解码异常
    DecoderFallbackException,
    
    /// 无法解析计算机名
    UnknownHostException,
    
    /// 参数非法异常
    IllegalArgumentException,
    
    /// 块操作异常
    IllegalBlockingModeException,
    
    /// Socket操作超时错误
    SocketTimeoutException
}
