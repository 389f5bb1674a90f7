package unnamed;

import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;

public final class TwistedAnimator
{
	// global scaling factor for all animations drawn using this object...
	public boolean interpolate = false;
	/**
	 * Positions and scale are 16.16 fixed point, so 65536 is 1.0.
	 */
	public int scale = 65536;
	public String skeletonFile = "skeleton.txt";
	public SpriteLoader parts;
	public BrushSet renderer;
	public Bone[] bones;
	public int[] rootBones;

	// groups of animation frames, referenced by group name
	public Frame[] animations;

	// the following arrays store the frame data for ALL animations
	// and the individual animation data is referenced by index 
	public byte[] layers;
	public short[] spriteIndices;
	public short[] offsetsX;
	public short[] offsetsY;

	public int frameOffset = 0;

	// internal animation mixer positions...
	public int currentAnimation = -1;
	public int frameCount;
	public int frameLength;
	public int animFlags;
	public int accumulator;
	public int timeStep;
	public int fraction;
	public short loopsLeft;
	public int currentFrame;
	public int nextFrame;
	public short spriteStart;
	public short partCount;
	public short nextSpriteStart;
	public short nextPartCount;
	public int minX = 0;
	public int maxX = 0;
	public int minY = 0;
	public int maxY = 0;
	private static int[] boundsBuffer = new int[4];

	public boolean flipped = false;

	/**
	 * loops only applies to animations without the loop flag: 0 plays once and holds the last
	 * frame, and 2 plays three passes. Flag-looped animations repeat Short.MAX_VALUE times.
	 */
	public final void play( int animation, short loops )
	{
		if ( animation < 0 || animation >= animations.length )
			return;

		// set up flags and pointers to read out animation data...
		currentAnimation = animation;
		frameCount = animations[currentAnimation].offsets.length;
		frameLength = animations[currentAnimation].count;
		animFlags = animations[currentAnimation].flag;
		currentFrame = 0;
		accumulator = 0;
		fraction = 0;

		// time step per frame, scaled by a fixed speed factor...
		timeStep = 65536 / frameLength;
		// A frameLength of 4 gives a base step of 16384, which is then scaled by 1.135, so each
		// frame needs more accumulated time. A frameLength of 0 throws ArithmeticException.
		int speedFactor = FixedMath.parseFixed( "1.135" );
		timeStep = FixedMath.mulFixedSafe( timeStep, speedFactor );

		// bit 0 of the flags marks a looped animation
		if ( ( animFlags & 1 ) != 0 )
		{
			loopsLeft = Short.MAX_VALUE;
		}
		else
		{
			// Only this animator's copy of the flags changes; the shared Frame flag is untouched.
			if ( loops > 0 )
				animFlags |= 1;
			loopsLeft = loops;
		}

		// enter initial frame data...
		enterFrame( 0 );

		// ensure in clean state...
		advance( 0 );
	}

	public final int findAnimation( String name )
	{
		if ( animations == null )
			return -1;

		for ( int a = 0; a < animations.length; a++ )
			if ( animations[a].name.compareTo( name ) == 0 )
				return a;
		return -1;
	}

	public final void setScale( int scale )
	{
		this.scale = FixedMath.mulFixedSafe( 65536, scale );
	}

	public final void setParts( SpriteLoader parts )
	{
		this.parts = parts;
		FrameSet brush = this.parts.getSheet( "brush" );
		renderer = new BrushSet( brush );
	}

	/**
	 * Returns the status bits of every frame entered: 0x01 completed, 0x02 restarted, and the
	 * frame type byte from bit 16 up. Bones are indexed by part, so partCount must not exceed
	 * bones.length.
	 */
	public final int advance( int delta )
	{
		if ( currentAnimation == -1 )
			return 0;

		int statusBits = step( delta );

		// compute skeltal animation for this frame...
		for ( int part = 0; part < partCount; part++ )
			bones[part].interpolate = interpolate;

		for ( int part = 0; part < partCount; part++ )
		{
			// position each bone from the frame offsets...
			bones[part].x = getX( part, bones[part].isInterpolated() );
			bones[part].y = getY( part, bones[part].isInterpolated() );
		}

		// update the root bones...
		for ( int row = 0; row < rootBones.length; row++ )
		{
			// Root bones are animated only after every bone offset for this frame is set.
			Bone b = bones[rootBones[row]];
			b.animate( 0, 0 );
		}

		// calculate bounding rectangle of this sprite @ this frame in the animation we're playing
		computeBounds();

		return statusBits;
	}

	private int step( int delta )
	{
		// step the acumulator to read out interpolated animation data...
		accumulator += delta;
		int statusBits = 0;

		// A large delta can pass several frames; their status bits are ORed so a completion or
		// restart is not lost.
		while ( accumulator >= timeStep )
		{
			accumulator -= timeStep;
			statusBits |= enterFrame( currentFrame + 1 );
		}

		// pass interpolation position to frame read-out function...
		fraction = FixedMath.divFixed( accumulator, timeStep );

		// force into correct range...
		fraction = FixedMath.clamp( fraction, 0, 65536 );

		return statusBits;
	}

	private int enterFrame( int frameIndex ) // returns animation status bits...
	{
		// handle looping...
		int statusBits = 0x00;
		if ( frameIndex >= frameCount )
		{
			// The final frame is held and currentFrame left unchanged, so every later step reports
			// 0x01 again.
			if ( ( ( animFlags & 1 ) == 0 ) || loopsLeft <= 0 )
			{
				// hold this frame as the final one of the animation...
				spriteStart = nextSpriteStart;
				partCount = nextPartCount;
				return 0x01; // animation has completed
			}
			else
			{
				// reset current frame and record that animation is in a loop now...
				currentFrame = 0;
				statusBits = 0x02; // animation has re-started

				// decrement number of loops left...
				loopsLeft--;
			}
		}
		else
		{
			// track new current frame...
			currentFrame = frameIndex;
		}

		// handle checking of next frame...
		if ( ( currentFrame + 1 ) >= frameCount )
		{
			// On the last frame, nextFrame wraps to 0 only when another pass will follow, so
			// interpolation blends into the first frame instead of holding.
			if ( ( ( animFlags & 1 ) == 0 ) || loopsLeft <= 0 )
			{
				// next frame is current frame...
				nextFrame = currentFrame;
			}
			else
			{
				// rewind one...
				nextFrame = 0;
			}
		}
		else
		{
			// step forward one...
			nextFrame = currentFrame + 1;
		}

		// ok, now actually set from the prepared data...
		spriteStart = animations[currentAnimation].offsets[currentFrame];
		partCount = animations[currentAnimation].sizes[currentFrame];

		nextSpriteStart = animations[currentAnimation].offsets[nextFrame];
		nextPartCount = animations[currentAnimation].sizes[nextFrame];

		// and add in the frame's data byte in the upper bits...
		statusBits |= animations[currentAnimation].types[currentFrame] << 16;

		return statusBits;
	}

	private void computeBounds()
	{
		try
		{
			// These start values leave min above max when no part has a valid sprite, so hitTest
			// then rejects every point.
			minX = 65536;
			maxX = -65536;
			minY = 65536;
			maxY = -65536;

			// bounds buffer holds x, y, width, height
			for ( int part = 0; part < partCount; part++ )
			{
				short index;
				if ( ( index = spriteIndices[part + spriteStart] ) >= 0 && index < renderer.frameCount )
				{
					renderer.getBounds( bones[part], index, boundsBuffer );

					if ( boundsBuffer[0] < minX )
						minX = boundsBuffer[0];

					if ( boundsBuffer[0] + boundsBuffer[2] > maxX )
						maxX = boundsBuffer[0] + boundsBuffer[2];

					if ( boundsBuffer[1] < minY )
						minY = boundsBuffer[1];

					if ( boundsBuffer[1] + boundsBuffer[3] > maxY )
						maxY = boundsBuffer[1] + boundsBuffer[3];
				}
			}
		}
		catch ( Exception e )
		{
			// An exception here leaves the bounds partly updated.
			e.printStackTrace();
		}
	}

	/**
	 * Tests layers from the top down and returns the topmost part hit, or -1. Bit n of layerFlags
	 * enables part n; parts above 31 have no bit and are always tested. Edges count as inside.
	 */
	public final int hitTest( int x, int y, int layerFlags )
	{
		if ( x < minX || x > maxX || y < minY || y > maxY )
			return -1;

		// get actual sprite foci and check for collisions...
		for ( int layer = partCount - 1; layer >= 0; layer-- )
		{
			for ( int part = 0; part < partCount; part++ )
			{
				if ( layers[part + spriteStart] == layer )
				{
					short index;
					if ( ( part > 31 || ( layerFlags & ( 1 << part ) ) != 0 ) && ( index = spriteIndices[part + spriteStart] ) >= 0 && index < renderer.frameCount )
					{
						renderer.getBounds( bones[part], index, boundsBuffer );

						if ( x >= boundsBuffer[0] && x <= ( boundsBuffer[0] + boundsBuffer[2] )
						&& y >= boundsBuffer[1] && y <= ( boundsBuffer[1] + boundsBuffer[3] ) )
						{
							return part;
						}
					}
				}
			}
		}

		// no hit...
		return -1;
	}

	/**
	 * Tests only targetPart and parts above 31 against one cell of its bounds, split into gridCols
	 * by gridRows. No coarse bounds check is made first.
	 */
	public final int hitTestGrid( int x, int y, int targetPart, int gridCols, int gridRows, int gridCol, int gridRow )
	{
		// get actual sprite foci and check for collisions...
		for ( int layer = partCount - 1; layer >= 0; layer-- )
		{
			for ( int part = 0; part < partCount; part++ )
			{
				if ( layers[part + spriteStart] == layer )
				{
					short index;
					if ( ( part > 31 || ( targetPart == part ) ) && ( index = spriteIndices[part + spriteStart] ) >= 0 && index < renderer.frameCount )
					{
						renderer.getBounds( bones[part], index, boundsBuffer );

						final int width = FixedMath.abs( boundsBuffer[2] );
						final int height = FixedMath.abs( boundsBuffer[3] );

						// Width 30 with 3 columns gives tiles of 10, so gridCol 1 covers 10 to 20
						// past the origin, both ends included. A zero grid size throws
						// ArithmeticException.
						int tileWidth = width / gridCols;
						int tileHeight = height / gridRows;

						final int tileX = boundsBuffer[0] + gridCol * tileWidth;
						final int tileY = boundsBuffer[1] + gridRow * tileHeight;

						if ( x >= tileX && x <= ( tileX + tileWidth )
						&& y >= tileY && y <= ( tileY + tileHeight ) )
						{
							return part;
						}
					}
				}
			}
		}

		// no hit...
		return -1;
	}

	public final int findBoneIndex( String boneName )
	{
		for ( int a = 0; a < bones.length; a++ )
			if ( boneName.compareTo( bones[a].name ) == 0 )
				return a;

		return -1;
	}

	/**
	 * Offset times scale, shifted down 16 bits with rounding toward zero: a product of -98304
	 * gives -1 where a plain shift gives -2. When flipped, the value is negated before rounding.
	 */
	public final int getX( int index, boolean interpolated )
	{
		if ( interpolate )
		{
			int xx = 0;
			if ( interpolated )
				xx = FixedMath.lerp( fraction, offsetsX[spriteStart + index], offsetsX[nextSpriteStart + index] );
			else
				xx = offsetsX[spriteStart + index];
			xx *= scale;
			if ( !flipped )
				return xx < 0 ? -( -xx >> 16 ) : xx >> 16;
			else
				return -xx < 0 ? -( -( -xx ) >> 16 ) : ( -xx ) >> 16;
		}
		else
		{
			if ( !flipped )
				return ( scale * offsetsX[spriteStart + index] ) < 0 ? -( -( scale * offsetsX[spriteStart + index] ) >> 16 ) : ( scale * offsetsX[spriteStart + index] ) >> 16;
			else
				return ( -scale * offsetsX[spriteStart + index] ) < 0 ? -( -( -scale * offsetsX[spriteStart + index] ) >> 16 ) : ( -scale * offsetsX[spriteStart + index] ) >> 16;
		}
	}

	/**
	 * Same as getX, but never mirrored.
	 */
	public final int getY( int index, boolean interpolated )
	{
		if ( interpolate )
		{
			int yy = 0;
			if ( interpolated )
				yy = FixedMath.lerp( fraction, offsetsY[spriteStart + index], offsetsY[nextSpriteStart + index] );
			else
				yy = offsetsY[spriteStart + index];
			yy *= scale;
			return yy < 0 ? -( -yy >> 16 ) : yy >> 16;
		}
		else
		{
			return ( scale * offsetsY[spriteStart + index] ) < 0 ? -( -( scale * offsetsY[spriteStart + index] ) >> 16 ) : ( scale * offsetsY[spriteStart + index] ) >> 16;
		}
	}

	public final void draw( Graphics g, int translateX, int translateY, boolean drawSecondary )
	{
		if ( currentAnimation == -1 )
			return;

		// finally, draw each part...
		try
		{
			// Layers are painted from 0 upward, the reverse of the hit-test order, so higher
			// layers cover lower ones. Any exception silently ends drawing for this call.
			for ( int layer = 0; layer < partCount; layer++ )
			{
				for ( int part = 0; part < partCount; part++ )
				{
					if ( layers[part + spriteStart] == layer )
					{
						short frameIndex;
						// A sprite index of -1 is skipped.
						if ( ( frameIndex = spriteIndices[part + spriteStart] ) < renderer.frameCount )
						{
							if ( frameIndex != -1 )
								renderer.draw( g, frameIndex, bones[part], translateX, translateY, drawSecondary, flipped );
						}
					}
				}
			}
		}
		catch ( Exception e )
		{
		}
	}

	/**
	 * Loads resourceName + ".bin", then parses the skeleton file it names. parts must contain a
	 * "brush" sheet. Failures are rethrown as RuntimeException.
	 */
	public final void loadAnimations( String resourceName, SpriteLoader parts )
	{
		try
		{
			ResourceIndex ri = new ResourceIndex();

			Application.logMessage( "TwistedAnimator.loadAnimations() PRE TA BIN DATA" );

			ri.loadFromResource( resourceName + ".bin" );

			Application.logMessage( "TwistedAnimator.loadAnimations() POST TA BIN DATA" );

			animations = ri.animations;
			layers = ri.layers;
			spriteIndices = ri.spriteIndices;
			offsetsX = ri.xs;
			offsetsY = ri.ys;
			skeletonFile = ri.skeletonFile;
			ri.parse( ri.skeletonFile );

			bones = ri.nodes;
			rootBones = ri.rootIndices;

			setParts( parts );
		}
		catch ( Exception e )
		{
			throw new RuntimeException( "loading animations " + resourceName + ": " + e );
		}
	}

	/**
	 * Frame arrays are shared with master by reference, but bones come from a fresh parse of the
	 * skeleton file, so each animator poses its own. parts and renderer are not copied; call
	 * setParts before advancing or drawing.
	 */
	public final void copyFrom( TwistedAnimator master )
	{
		try
		{
			this.animations = master.animations;
			this.layers = master.layers;
			this.spriteIndices = master.spriteIndices;
			this.offsetsX = master.offsetsX;
			this.offsetsY = master.offsetsY;

			ResourceIndex ri = new ResourceIndex();
			skeletonFile = master.skeletonFile;
			ri.parse( skeletonFile );

			bones = ri.nodes;
			this.rootBones = ri.rootIndices;

			this.frameOffset = master.frameOffset;
		}
		catch ( Exception e )
		{
			throw new RuntimeException( "loading skeleton " + skeletonFile + ": " + e );
		}
	}
}
