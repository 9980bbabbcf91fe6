package game.interpreter;

public abstract class IEventBase
{
	/// <summary>
	/// 初始化，绘制元素时，可以放在这里
	/// </summary>
	/// <returns>注意：当初始化直接执行完这个事件时，返回true，否则，返回false</returns>
	public abstract boolean Init();
    
	/// <summary>
	/// 更新，处理动画时，可以放在这里
	/// </summary>
	public void Update()
	{
	}
    
	/// <summary>
	/// 结束判定，如果无，则构造函数返回true，（不用写了）
	/// </summary>
	public boolean Finish()
	{
		return true;
	}
    
	/// <summary>
	/// 结束判定，如果无，则构造函数返回true，（不用写了）
	/// </summary>
	public boolean IsFinish()
	{
		return Finish();
	}
    
}
