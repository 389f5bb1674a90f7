package unnamed;

/**
 * One node of an animation skeleton: its offset from the parent is set each
 * frame, animate() turns the offsets into positions down the tree.
 */
public final class Bone
{
	public String name;
	public Bone[] children;
	public Bone parent;
	public boolean interpolate = false;

	// offset from the parent, set by TwistedAnimator each frame
	public int x = 0;
	public int y = 0;

	// position relative to the animation's origin, where BrushSet draws
	public int posX = 0;
	public int posY = 0;

	public Bone( String name, int childCount )
	{
		// Every slot starts null; animate skips null slots, so a bone may be given fewer children
		// than childCount.
		this.name = name;
		children = new Bone[childCount];
	}

	public final boolean isInterpolated()
	{
		return interpolate;
	}

	/**
	 * Call on the root first: each bone's posX/posY is its parent's position plus its own offset,
	 * so children follow the parent down the tree.
	 */
	public final void animate( int parentX, int parentY )
	{
		posX = parentX + x;
		posY = parentY + y;
		for ( int i = 0; i < children.length; i++ )
			if ( children[i] != null )
				children[i].animate( posX, posY );
	}
}
